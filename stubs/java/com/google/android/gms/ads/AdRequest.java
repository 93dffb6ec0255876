/*
 * Stand-in for AdMob's AdRequest (Google Mobile Ads SDK), which can not run here: a plain local
 * replacement with the members this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
