/*
 * Stand-in for AdMob's banner AdView (Google Mobile Ads SDK), which can not run here: a plain local
 * replacement with the members this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Loading fills at once and needs no listener; the banner shows no ad content.
 */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the SDK fetches a banner and notifies listeners.
     */
    public void loadAd(AdRequest request) {
    }
}
