/*
 * Stand-in for AdMob's RewardItem (Google Mobile Ads SDK), which can not run here: a plain local
 * replacement with the members this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
