/*
 * Two shared interstitial ads. Each method makes a new ad for its unit id, which is read from a
 * string resource, and starts loading it. The static fields are the only handles that screens use
 * to show the ads later.
 */
package vas.master.vpn.vasmaster.interstitialad;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import vas.master.vpn.vasmaster.R;

/**
 * The two AdMob interstitial slots, shared by every screen. Each call makes its slot anew and
 * loads it.
 */
public class AdmobInterstitialAd {
    public static InterstitialAd mInterstitialAd;
    public static InterstitialAd mInterstitialAd1;

    public static void admobInterstialAds(Context context) {
        // Replaces any earlier ad object in this slot, loaded or not, with a freshly loading one.
        mInterstitialAd = newAd(context, R.string.admob_interstitial);
    }

    public static void admobInterstialAds1(Context context) {
        mInterstitialAd1 = newAd(context, R.string.admob_interstitial1);
    }

    private static InterstitialAd newAd(Context context, int adUnitId) {
        InterstitialAd ad = new InterstitialAd(context);
        // The unit id is a resource id resolved through the given context.
        ad.setAdUnitId(context.getString(adUnitId));
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }
}
