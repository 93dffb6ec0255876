/*
 * Stand-in for AdMob's InterstitialAd (Google Mobile Ads SDK), which can not run here: a plain
 * local replacement with the members this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.ads;

import android.content.Context;

import stub.AdSlot;

/**
 * loadAd fills at once; show() of a loaded ad opens and closes it and uses it up. The listener is
 * told on the main thread.
 */
public class InterstitialAd {
    private final AdSlot slot = new AdSlot();
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        slot.load(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return slot.isLoaded();
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * Fires opened then closed at once with nothing shown; in the SDK, closed comes only when the
     * user dismisses the ad.
     */
    public void show() {
        slot.show(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
