/*
 * Stand-in for AdMob's AdListener (Google Mobile Ads SDK), which can not run here: a plain local
 * replacement with the members this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
