/*
 * Stand-in for AdMob's RewardedVideoAd (Google Mobile Ads SDK), which can not run here: a plain
 * local replacement with the members this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.ads.reward;


import com.google.android.gms.ads.AdRequest;

import stub.AdSlot;

/**
 * loadAd fills at once; show() of a loaded video reports it opened, started, rewarded, completed
 * and closed, on the main thread, and uses it up.
 */
public class RewardedVideoAd {
    private final AdSlot slot = new AdSlot();
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        slot.load(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return slot.isLoaded();
    }

    /**
     * Runs opened through closed at once with nothing shown, and the reward has no type or amount;
     * the SDK spreads these over real playback.
     */
    public void show() {
        slot.show(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewarded(new RewardItem() {
                    });
                    listener.onRewardedVideoCompleted();
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }
}
