/*
 * Stand-in for Facebook Audience Network's Ad (com.facebook.android:audience-network-sdk), which
 * can not run here: a plain local replacement with the members this app calls. See README.md,
 * "Stand-ins".
 */
package com.facebook.ads;

public interface Ad {
}
