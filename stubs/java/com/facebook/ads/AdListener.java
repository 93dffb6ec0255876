/*
 * Stand-in for Facebook Audience Network's AdListener (com.facebook.android:audience-network-sdk),
 * which can not run here: a plain local replacement with the members this app calls. See README.md,
 * "Stand-ins".
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
