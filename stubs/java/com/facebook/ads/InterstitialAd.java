/*
 * Stand-in for Facebook Audience Network's InterstitialAd
 * (com.facebook.android:audience-network-sdk), which can not run here: a plain local replacement
 * with the members this app calls. See README.md, "Stand-ins".
 */
package com.facebook.ads;

import android.content.Context;

import stub.AdSlot;

/**
 * loadAd fills at once; show() of a loaded ad displays and dismisses it and uses it up. The
 * listener is told on the main thread.
 */
public class InterstitialAd implements Ad {
    private final AdSlot slot = new AdSlot();
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        slot.load(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return slot.isLoaded();
    }

    /**
     * Reports displayed then dismissed at once with nothing on screen; in the SDK dismissal waits
     * for the user to close the ad.
     */
    public void show() {
        slot.show(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }
}
