/*
 * Stand-in for Facebook Audience Network's banner AdView
 * (com.facebook.android:audience-network-sdk), which can not run here: a plain local replacement
 * with the members this app calls. See README.md, "Stand-ins".
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * loadAd fills at once and tells the listener on the main thread; the banner shows no ad content.
 */
public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports loaded and never calls onError; the SDK fetches over the network and can
     * fail.
     */
    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }
}
