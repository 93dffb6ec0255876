/*
 * Three shared interstitial ads. Each slot's ad object is created once, with the first context
 * passed in and its placement id from a string resource. Every call then loads an ad into that
 * same object. Later contexts are used only on a slot's first call, which is what creates the
 * object.
 */
package vas.master.vpn.vasmaster.interstitialad;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

import vas.master.vpn.vasmaster.R;

/**
 * The three Facebook interstitial slots, shared by every screen. Each call makes its slot if
 * missing and loads it.
 */
public class FacebookInterstitialAd {
    public static InterstitialAd interstitialAd;
    public static InterstitialAd interstitialAd1;
    public static InterstitialAd interstitialAd2;

    public static void FBInterstitialAd(Context context) {
        // Created only on the first call; later calls reuse the object and reload it.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context, context.getString(R.string.facebookinterstialad_placement1));
        }
        // Called on every call, including when an ad is already loaded.
        interstitialAd.loadAd();
    }

    public static void FBInterstitialAd1(Context context) {
        if (interstitialAd1 == null) {
            interstitialAd1 = new InterstitialAd(context, context.getString(R.string.facebookinterstialad_placement2));
        }
        interstitialAd1.loadAd();
    }

    public static void FBInterstitialAd2(Context context) {
        if (interstitialAd2 == null) {
            interstitialAd2 = new InterstitialAd(context, context.getString(R.string.facebookinterstialad_placement3));
        }
        interstitialAd2.loadAd();
    }
}
