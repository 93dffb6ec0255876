/*
 * Shows a splash screen while it fetches a server configuration with GlobalHttpUtil.getSSUrl, then
 * hands that result to DashBoardActivity. setData creates four interstitial slots: two Facebook
 * and two AdMob, held as static fields of FacebookInterstitialAd and AdmobInterstitialAd. It also
 * starts the request. setListeners attaches close listeners to whichever slots exist, and loadData
 * requests ads for them. Two seconds after a response, or after the last failed retry, an ad is
 * shown if one is ready. Otherwise the dashboard opens at once. When the ad is closed, its
 * listener opens the dashboard instead.
 */
package vas.master.vpn.vasmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import razerdp.basepopup.BasePopupWindow;

import vas.master.vpn.vasmaster.Global;
import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.api.ApiFactory;
import vas.master.vpn.vasmaster.api.GlobalHttpUtil;
import vas.master.vpn.vasmaster.api.UnifySubscriber;
import vas.master.vpn.vasmaster.base.BaseActivity;
import vas.master.vpn.vasmaster.http.BaseAppResponse;
import vas.master.vpn.vasmaster.interstitialad.AdmobInterstitialAd;
import vas.master.vpn.vasmaster.interstitialad.FacebookInterstitialAd;
import vas.master.vpn.vasmaster.model.UrlVpnModel;
import vas.master.vpn.vasmaster.popup.PopupCommon;
import vas.master.vpn.vasmaster.util.FileUtil;

public class SplashActivity extends BaseActivity {

    public static String TAG = "SplashScreenActivity";
    /**
     * Delay in milliseconds, used both before moving on after a response and before each retry.
     */
    private static int TIME_OUT = 2000;
    //number of retries against the fallback server address
    private static final int MAX_COUNT = 2;
    /**
     * Retries made so far. Example: the first error retries with count 0 and moves it to 1, and
     * the second error retries and moves it to 2. The third error fails the count < MAX_COUNT
     * check and moves on, so there are at most three requests.
     */
    private int count = 0;
    /**
     * Starts as an empty model, so the dashboard still receives one when every request fails.
     */
    private UrlVpnModel data = new UrlVpnModel();

    /**
     * One Facebook listener instance is shared by both Facebook slots.
     */
    private InterstitialAdListener interstitialAdListener = new FacebookAdListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void setData() {
        // The slots are created before the request, so they exist when the delayed readiness check
        // runs.
        initInterstitialAd();
        getSSUrl();

    }

    @Override
    protected void setListeners() {
        setInterstitialListenerAd();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        //hide status bar
        hideStatusBar();
    }

    @Override
    protected void loadData() {
        loadInterstitialAd();
    }


    /**
     * Call API getSSUrl
     */
    private void getSSUrl() {
        GlobalHttpUtil.getSSUrl(SplashActivity.this).subscribe(new SsUrlSubscriber());

    }

    // AdMob interstitial listener
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            FileUtil.writeLogAdContent("onAdClosed:");
            launchDashBoardActivity();
        }

        @Override
        public void onAdLeftApplication() {
            FileUtil.writeLogAdContent("onAdLeftApplication:");
        }

        @Override
        public void onAdOpened() {
            FileUtil.writeLogAdContent("onAdOpened:");
        }

        @Override
        public void onAdLoaded() {
            FileUtil.writeLogAdContent("onAdLoaded:");
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            FileUtil.writeLogAdContent("onAdFailedToLoad: " + i);
        }
    };

    //refresh interstitialad facebook and admob
    public void loadInterstitialAd() {
        // Only requests slots that exist and hold no ad. AdMob slots are also skipped while a
        // request is in flight, so it isn't repeated.
        if (FacebookInterstitialAd.interstitialAd != null && !FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
            if (!FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
                FacebookInterstitialAd.interstitialAd.loadAd();
            }
        }
        if (FacebookInterstitialAd.interstitialAd1 != null && !FacebookInterstitialAd.interstitialAd1.isAdLoaded()) {
            if (!FacebookInterstitialAd.interstitialAd1.isAdLoaded()) {
                FacebookInterstitialAd.interstitialAd1.loadAd();
            }
        }
        if (AdmobInterstitialAd.mInterstitialAd != null) {
            if (!AdmobInterstitialAd.mInterstitialAd.isLoaded() && !AdmobInterstitialAd.mInterstitialAd.isLoading()) {
                AdmobInterstitialAd.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
        if (AdmobInterstitialAd.mInterstitialAd1 != null) {
            if (!AdmobInterstitialAd.mInterstitialAd1.isLoaded() && !AdmobInterstitialAd.mInterstitialAd1.isLoading()) {
                AdmobInterstitialAd.mInterstitialAd1.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    //show iterstitialad facebook and admob
    public void showInterstitialAd() {
        // At most one ad is shown, tried in a fixed order: Facebook first slot, Facebook second,
        // AdMob first, AdMob second. If none is ready, nothing is shown.
        if (FacebookInterstitialAd.interstitialAd != null && FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd.show();
        } else if (FacebookInterstitialAd.interstitialAd1 != null && FacebookInterstitialAd.interstitialAd1.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd1.show();
        } else if (AdmobInterstitialAd.mInterstitialAd != null && AdmobInterstitialAd.mInterstitialAd.isLoaded()) {
            AdmobInterstitialAd.mInterstitialAd.show();
        } else if (AdmobInterstitialAd.mInterstitialAd1 != null && AdmobInterstitialAd.mInterstitialAd1.isLoaded()) {
            AdmobInterstitialAd.mInterstitialAd1.show();
        }
        //gọi đến để cho lần quảng cáo sau
        loadInterstitialAd();
    }

    // Khởi tạo các thành phần quảng cáo
    private void initInterstitialAd() {
        FacebookInterstitialAd.FBInterstitialAd(this);
        FacebookInterstitialAd.FBInterstitialAd1(this);
        //admod init
        MobileAds.initialize(this, getString(R.string.admob_appid));
        AdmobInterstitialAd.admobInterstialAds(this);
        AdmobInterstitialAd.admobInterstialAds1(this);
    }

    // Set listener nếu như tồn tại
    private void setInterstitialListenerAd() {
        // Attaches listeners only to slots that already exist, so it depends on initInterstitialAd
        // having run.
        if (FacebookInterstitialAd.interstitialAd != null) {
            FacebookInterstitialAd.interstitialAd.setAdListener(interstitialAdListener);
        }
        if (FacebookInterstitialAd.interstitialAd1 != null) {
            FacebookInterstitialAd.interstitialAd1.setAdListener(interstitialAdListener);
        }
        if (AdmobInterstitialAd.mInterstitialAd != null) {
            AdmobInterstitialAd.mInterstitialAd.setAdListener(adListener);
        }
        if (AdmobInterstitialAd.mInterstitialAd1 != null) {
            AdmobInterstitialAd.mInterstitialAd1.setAdListener(adListener);
        }
    }

    // hủy bỏ adlistener nếu như tồn tại
    private void destoryInterstitialAd() {
        // The slots are static and outlive this activity. Clearing the listeners stops a later
        // close callback from reaching this finished splash.
        if (FacebookInterstitialAd.interstitialAd != null) {
            FacebookInterstitialAd.interstitialAd.setAdListener(null);
        }
        if (FacebookInterstitialAd.interstitialAd1 != null) {
            FacebookInterstitialAd.interstitialAd1.setAdListener(null);
        }
        if (AdmobInterstitialAd.mInterstitialAd != null) {
            AdmobInterstitialAd.mInterstitialAd.setAdListener(null);
        }
        if (AdmobInterstitialAd.mInterstitialAd1 != null) {
            AdmobInterstitialAd.mInterstitialAd1.setAdListener(null);
        }
    }

    /**
     * Kiểm tra quảng cáo đã tải lên thành chưa
     */
    private boolean isInterstitialAdLoaded() {
        // True when any of the four slots holds a loaded ad. Callers then show it and leave
        // navigation to the close callback.
        return FacebookInterstitialAd.interstitialAd.isAdLoaded() || FacebookInterstitialAd.interstitialAd1.isAdLoaded() || AdmobInterstitialAd.mInterstitialAd.isLoaded() || AdmobInterstitialAd.mInterstitialAd1.isLoaded();
    }

    /**
     * Receives the configuration response and decides whether to retry, stop the app, or move on.
     */
    class SsUrlSubscriber extends UnifySubscriber<BaseAppResponse<UrlVpnModel>> {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Both outcomes run after TIME_OUT, so failures are spaced two seconds apart.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (count < MAX_COUNT) {
                        // Resets ApiFactory and switches Global.SERVER_BASE to the IP-address base
                        // before the next request. The count is raised only after the new request
                        // has been subscribed.
                        ApiFactory.reset();
                        Global.SERVER_BASE = Global.SERVER_BASE_IP_ADDRESS;
                        getSSUrl();
                        count++;
                    } else {
                        // Retries are used up, so the flow continues with whatever data holds,
                        // which is the empty model when no response arrived.
                        if (isInterstitialAdLoaded()) {
                            showInterstitialAd();
                        } else {
                            launchDashBoardActivity();
                        }
                    }
                }
            }, TIME_OUT);
        }

        @Override
        public void onNext(BaseAppResponse<UrlVpnModel> result) {
            // An errCode of "1001" shows a popup, and dismissing it ends the process. The
            // dashboard never opens on this path.
            if ("1001".equals(result.errCode)) {
                PopupCommon commonPopup = new PopupCommon(SplashActivity.this, getString(R.string.deny_tip), getString(R.string.deny_tip_button));
                commonPopup.setOnDismissListener(new DenyDismissListener());
                commonPopup.showPopupWindow();

            } else {
                // Stored here so launchDashBoardActivity can pass it on, whichever route reaches
                // it.
                data = result.data;

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isInterstitialAdLoaded()) {
                            showInterstitialAd();
                        } else {
                            launchDashBoardActivity();
                        }
                    }
                }, TIME_OUT);
            }
        }

        class DenyDismissListener extends BasePopupWindow.OnDismissListener {

            @Override
            public void onDismiss() {
                // Terminates the whole process, not just this activity.
                System.exit(0);
            }
        }
    }

    /**
     * Opens the dashboard and closes the splash screen.
     */
    private void launchDashBoardActivity() {
        Intent intent = new Intent(SplashActivity.this, DashBoardActivity.class);
        // Sends data as it currently stands, whether a response value or the initial empty model.
        intent.putExtra("welTomain", data);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the dashboard doesn't
        // return here.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // Facebook interstitial listener
    class FacebookAdListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            launchDashBoardActivity();
        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity's listeners from the shared slots once it is destroyed.
        destoryInterstitialAd();
    }
}
