/*
 * Stand-in for AdMob's MobileAds (Google Mobile Ads SDK), which can not run here: a plain local
 * replacement with the members this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // New object each call; the SDK shares one instance.
        return new RewardedVideoAd();
    }
}
