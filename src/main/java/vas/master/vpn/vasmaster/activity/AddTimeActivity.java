/*
 * Runs a lucky-draw panel that adds VPN time through a two-step server exchange built around
 * interstitial ads. A step-1 getLucky request tells the panel which index to stop on (luckyIndex).
 * The start button spins the panel, stops it on that index and shows the first loaded ad among two
 * Facebook and two AdMob slots. When the ad is dismissed, the listeners send a step-2 request with
 * how many seconds it stayed up and whether it was clicked; the reply sets the new remaining time,
 * the star rank and the next stop index, and with no ad step 2 is sent at once. The shared fields
 * isAd, isAdClick and adStartTime carry ad state between showAd, the listeners and addTime, and
 * the panel's state decides what the next button press does.
 */
package vas.master.vpn.vasmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import razerdp.basepopup.BasePopupWindow;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.api.GlobalHttpUtil;
import vas.master.vpn.vasmaster.api.UnifySubscriber;
import vas.master.vpn.vasmaster.base.BaseActivity;
import vas.master.vpn.vasmaster.http.BaseAppResponse;
import vas.master.vpn.vasmaster.interstitialad.AdmobInterstitialAd;
import vas.master.vpn.vasmaster.interstitialad.FacebookInterstitialAd;
import vas.master.vpn.vasmaster.model.AddTimeModel;
import vas.master.vpn.vasmaster.popup.PopUpStar;
import vas.master.vpn.vasmaster.service.ServiceVpn;
import vas.master.vpn.vasmaster.util.DeviceCuidUtil;
import vas.master.vpn.vasmaster.util.EnyUtil;
import vas.master.vpn.vasmaster.util.FileUtil;
import vas.master.vpn.vasmaster.view.LuckyMonkeyPanelView;

/**
 * Acts as the panel's LuckyLisntener, receiving button-state changes and the finish result, and as
 * the click handler for the back arrow only; the start button has its own listener.
 */
public class AddTimeActivity extends BaseActivity implements LuckyMonkeyPanelView.LuckyLisntener, View.OnClickListener {

    public LuckyMonkeyPanelView luckyMonkeyPanelView;

    private Button btStart;

    private ImageView ivBack;

    /**
     * Shared by both AdMob slots, so a close from either one leads to the same step-2 report.
     */
    private AdListener adListener = new AdmobAdListener();

    /**
     * Wall-clock millis set by each showAd; the dismiss listeners subtract it to get how many
     * whole seconds the ad stayed up.
     */
    private long adStartTime = 0;

    View.OnClickListener btStartClickListener = new StartClickListener();

    /**
     * True when the last showAd found a loaded ad. addTime sends seconds and clicked only when it
     * is true, and the next spin sends -1 for both only when it is false.
     */
    private boolean isAd = false;

    /**
     * Only the very first start press takes the fixed two-second spin path without a request;
     * later presses go by the panel's game state.
     */
    private boolean isFirst = true;

    /**
     * Set to 1 only by the AdMob listener when the user leaves the app from the ad, and reset to 0
     * by each showAd, so it describes the ad currently shown.
     */
    private int isAdClick = 0;

    /**
     * Stop position for the panel, filled from the index in the getLucky replies and set to 0 when
     * a spin's request fails; it stays 0 until the first reply arrives.
     */
    private int luckyIndex = 0;

    /**
     * Shared by both Facebook slots; of its callbacks only dismissal acts.
     */
    private InterstitialAdListener interstitialAdListener = new FacebookAdListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addtime;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    /**
     * Sets up and preloads ads, then sends a step-1 request with seconds and clicked at -1 so the
     * first spin already has a stop index. The secret and left_time both use the one truncated
     * reading of the remaining time.
     */
    @Override
    protected void setData() {
        initAd();
        loadAd();
        Map<String, Object> options = new HashMap<>();
        options.put("cuid", DeviceCuidUtil.getDeviceUuid(this));
        int time = (int) ServiceVpn.getLeftTime();
        options.put("left_time", time);
        options.put("secret", EnyUtil.getSecretStr(DeviceCuidUtil.getDeviceUuid(this), time));
        options.put("step", 1);
        options.put("seconds", -1);
        options.put("clicked", -1);
        GlobalHttpUtil.getLucky(options).subscribe(new LuckyDataSubscriber());
    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(this);
        btStart.setOnClickListener(btStartClickListener);
        luckyMonkeyPanelView.setListener(this);
        setListenerAd();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        ivBack = findViewById(R.id.iv_back_arrow);
        btStart = findViewById(R.id.bt_start);
        luckyMonkeyPanelView = findViewById(R.id.lucky_monkey_panel_view);
    }

    @Override
    protected void loadData() {
        luckyMonkeyPanelView.setLifeTime(ServiceVpn.getLeftTime());
    }

    /**
     * Called by the panel on state changes: GAME_UNGET shows the get background, any other state
     * the start one; skipped if the button is not bound yet.
     */
    @Override
    public void ButtonChange(int gameState) {
        if (null != btStart) {
            if (gameState == LuckyMonkeyPanelView.GAME_UNGET) {
                btStart.setBackground(getResources().getDrawable(R.drawable.btn_lucky_get_press));
            } else {
                btStart.setBackground(getResources().getDrawable(R.drawable.btn_lucky_start_press));
            }
        }
    }

    /**
     * Only a result of 0 triggers anything: after a one-second delay on the main thread the panel
     * is put into GAME_STOPPING and an ad is shown.
     */
    @Override
    public void OnFinish(int result) {
        if (result == 0) {
            Observable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new StopAndShowAd());
        }
    }

    class StopAndShowAd implements Action1<Long> {

        @Override
        public void call(Long tick) {
            luckyMonkeyPanelView.setIsGameRunning(LuckyMonkeyPanelView.GAME_STOPPING);
            showAd();
        }
    }

    /**
     * Preloads ads so showAd has one ready; it runs at setup, after each showAd and after each
     * dismissal.
     */
    private void loadAd() {
        if (FacebookInterstitialAd.interstitialAd != null && !FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
            if (FacebookInterstitialAd.interstitialAd.isAdLoaded()) {

            } else {

            }
        }

        if (FacebookInterstitialAd.interstitialAd1 != null && !FacebookInterstitialAd.interstitialAd1.isAdLoaded()) {
            if (FacebookInterstitialAd.interstitialAd1.isAdLoaded()) {

            } else {

            }
        }
        // Requests a new AdMob ad only when the slot neither holds a loaded ad nor is already
        // loading one, so repeated calls don't stack requests.
        if (AdmobInterstitialAd.mInterstitialAd != null && !AdmobInterstitialAd.mInterstitialAd.isLoaded() && !AdmobInterstitialAd.mInterstitialAd.isLoading()) {
            AdmobInterstitialAd.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (AdmobInterstitialAd.mInterstitialAd1 != null && !AdmobInterstitialAd.mInterstitialAd1.isLoaded() && !AdmobInterstitialAd.mInterstitialAd1.isLoading()) {
            AdmobInterstitialAd.mInterstitialAd1.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the first loaded ad in fixed priority: Facebook slot, second Facebook slot, AdMob
     * slot, second AdMob slot. The step-2 report for a shown ad comes later from its dismiss
     * listener.
     */
    private void showAd() {
        if (FacebookInterstitialAd.interstitialAd != null && FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd.show();
            isAd = true;
        } else if (FacebookInterstitialAd.interstitialAd1 != null && FacebookInterstitialAd.interstitialAd1.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd1.show();
            isAd = true;
        } else if (AdmobInterstitialAd.mInterstitialAd != null && AdmobInterstitialAd.mInterstitialAd.isLoaded()) {
            AdmobInterstitialAd.mInterstitialAd.show();
            isAd = true;
        } else if (AdmobInterstitialAd.mInterstitialAd1 != null && AdmobInterstitialAd.mInterstitialAd1.isLoaded()) {
            AdmobInterstitialAd.mInterstitialAd1.show();
            isAd = true;
        } else {
            // With no ad available, time is granted directly, with no stay or click sent and no
            // star popup.
            isAd = false;
            addTime(1, 10, false);
        }
        // The stay time is measured from here to the dismiss callback, and click state starts
        // afresh for this ad.
        adStartTime = System.currentTimeMillis();
        isAdClick = 0;
        // Refills the slot just used so the next spin can show an ad.
        loadAd();
    }

    /**
     * Both Facebook objects are built from the same placement string; the helper calls then
     * configure the static slots that loadAd, showAd and setListenerAd read.
     */
    private void initAd() {
        FacebookInterstitialAd.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebookinterstialad_placement1));
        FacebookInterstitialAd.FBInterstitialAd(this);
        FacebookInterstitialAd.interstitialAd1 = new InterstitialAd(this, getResources().getString(R.string.facebookinterstialad_placement1));
        FacebookInterstitialAd.FBInterstitialAd1(this);
        MobileAds.initialize(this, getString(R.string.admob_appid));
        AdmobInterstitialAd.admobInterstialAds(this);
        AdmobInterstitialAd.admobInterstialAds1(this);
    }

    /**
     * Attaches this activity's listeners to whichever static slots exist; null slots are skipped.
     */
    private void setListenerAd() {
        if (null != FacebookInterstitialAd.interstitialAd)
            FacebookInterstitialAd.interstitialAd.setAdListener(interstitialAdListener);
        if (null != FacebookInterstitialAd.interstitialAd1)
            FacebookInterstitialAd.interstitialAd1.setAdListener(interstitialAdListener);
        if (null != AdmobInterstitialAd.mInterstitialAd)
            AdmobInterstitialAd.mInterstitialAd.setAdListener(adListener);
        if (null != AdmobInterstitialAd.mInterstitialAd1)
            AdmobInterstitialAd.mInterstitialAd1.setAdListener(adListener);
    }

    /**
     * The ad objects live in static fields that outlive this activity, so listeners are cleared on
     * destroy to stop callbacks into a finished screen.
     */
    private void destoryAd() {
        if (null != FacebookInterstitialAd.interstitialAd)
            FacebookInterstitialAd.interstitialAd.setAdListener(null);
        if (null != FacebookInterstitialAd.interstitialAd1)
            FacebookInterstitialAd.interstitialAd1.setAdListener(null);
        if (null != AdmobInterstitialAd.mInterstitialAd)
            AdmobInterstitialAd.mInterstitialAd.setAdListener(null);
        if (null != AdmobInterstitialAd.mInterstitialAd1)
            AdmobInterstitialAd.mInterstitialAd1.setAdListener(null);
    }

    /**
     * Every dismissed ad reports with isStarShow true, so the star popup appears before the time
     * animation.
     */
    private void OnAdClosed(int isAdClick, int stayTime) {
        addTime(isAdClick, stayTime, true);
    }

    /**
     * Animates the displayed remaining time from startTime up to ServiceVpn.leftTime in about 34
     * steps of 30 ms, roughly one second.
     */
    private void timeChange(final int startTime) {
        // Integer step per tick. Example: from 600 to 1260 gives 660 / 33 = 20, so tick 33 shows
        // 600 + 20 * 33 = 1260 and stops; from 600 to 700 gives 3, tick 33 shows 699 and tick 34
        // ends it.
        final int changeTime = ((int) ServiceVpn.leftTime - startTime) / 33;
        Observable.interval(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long tick) {
                        float showTime = startTime + changeTime * tick;
                        luckyMonkeyPanelView.setLifeTime(showTime);
                        // The tick cap ends the run when integer division left a remainder, and
                        // the final set shows the exact value. If leftTime is not above startTime,
                        // tick 0 already stops.
                        if (tick > 33 || showTime >= ServiceVpn.leftTime) {
                            unsubscribe();
                            luckyMonkeyPanelView.setLifeTime(ServiceVpn.leftTime);
                        }
                    }
                });
    }

    /**
     * Sends the step-2 request that credits time and applies the reply; isStarShow picks between
     * the star popup, whose dismissal starts the animation, and starting the animation at once.
     */
    private void addTime(int isAdClick, int stayTime, final boolean isStarShow) {
        // Read before the request so the animation starts from the old value after setLeftTime
        // stores the new total.
        final int lastTime = (int) ServiceVpn.getLeftTime();

        final PopUpStar popUp = new PopUpStar(this, 3);

        popUp.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeChange(lastTime);
            }
        });

        Map<String, Object> options = new HashMap<>();
        options.put("cuid", DeviceCuidUtil.getDeviceUuid(this));
        // Without a shown ad, the stay and click fields are left out entirely.
        if (isAd) {
            options.put("seconds", stayTime);
            options.put("clicked", isAdClick);
        }
        int time = (int) ServiceVpn.getLeftTime();
        options.put("left_time", time);
        options.put("step", 2);
        options.put("secret", EnyUtil.getSecretStr(DeviceCuidUtil.getDeviceUuid(this), time));

        GlobalHttpUtil.getLucky(options).subscribe(new UnifySubscriber<BaseAppResponse<AddTimeModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure the panel still returns to GAME_STOPPING so the start button can spin
                // again; the remaining time is unchanged.
                luckyMonkeyPanelView.setIsGameRunning(LuckyMonkeyPanelView.GAME_STOPPING);
            }

            @Override
            public void onNext(BaseAppResponse<AddTimeModel> luckyDataBaseAppResponse) {
                // Disabled for two seconds while the popup is up, so no press can start a spin
                // during it.
                btStart.setEnabled(false);
                ServiceVpn.setLeftTime(luckyDataBaseAppResponse.data.getTotal_time());
                luckyMonkeyPanelView.setIsGameRunning(LuckyMonkeyPanelView.GAME_STOPPING);
                popUp.setRank(luckyDataBaseAppResponse.data.getStars());

                if (isStarShow)
                    popUp.showPopupWindow();
                else
                    timeChange(lastTime);
                luckyIndex = luckyDataBaseAppResponse.data.getIndex();
                // After two seconds the button is re-enabled and the popup dismissed; if the popup
                // was shown, its dismiss listener then starts the time animation.
                Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResetButtonAction());
            }

            class ResetButtonAction implements Action1<Long> {
                @Override
                public void call(Long tick) {
                    btStart.setEnabled(true);
                    popUp.dismiss();
                }
            }

        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryAd();
    }

    /**
     * Only the back arrow is handled; it leaves with a left-in and fade-out transition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_arrow:
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.fade_out);
                break;
        }
    }

    class FacebookAdListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            loadAd();
            // Whole seconds the ad was up, truncated: 15,700 ms gives 15.
            OnAdClosed(isAdClick, (int) (System.currentTimeMillis() - adStartTime) / 1000);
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

    /**
     * Logs AdMob lifecycle events to the ad log file; closing triggers the step-2 report.
     */
    class AdmobAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            loadAd();
            OnAdClosed(isAdClick, (int) (System.currentTimeMillis() - adStartTime) / 1000);
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the app from an ad is the only event counted as a click.
            isAdClick = 1;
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
    }

    /**
     * Receives the step-1 reply from setData and only stores the stop index; errors go to
     * UnifySubscriber's handling.
     */
    class LuckyDataSubscriber extends UnifySubscriber<BaseAppResponse<AddTimeModel>> {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }

        @Override
        public void onNext(BaseAppResponse<AddTimeModel> luckyDataBaseAppResponse) {
            luckyIndex = luckyDataBaseAppResponse.data.getIndex();
        }

    }

    /**
     * Drives a spin according to the panel state; presses in any other state do nothing.
     */
    class StartClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The first press spins for two seconds and stops on the index from setData's request,
            // or 0 if it hasn't arrived, then shows an ad.
            if (isFirst) {
                isFirst = false;
                luckyMonkeyPanelView.startGame();
                Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new TryToStop());
            } else if (luckyMonkeyPanelView.isGameRunning() == LuckyMonkeyPanelView.GAME_STOPPING) {
                luckyMonkeyPanelView.startGame();
                Map<String, Object> options = new HashMap<>();
                options.put("cuid", DeviceCuidUtil.getDeviceUuid(AddTimeActivity.this));
                int time = (int) ServiceVpn.getLeftTime();
                options.put("left_time", time);
                options.put("secret", EnyUtil.getSecretStr(DeviceCuidUtil.getDeviceUuid(AddTimeActivity.this), time));
                options.put("step", 1);
                // After a spin with no ad, step 1 reports -1 for seconds and clicked; after a
                // shown ad those keys are omitted.
                if (!isAd) {
                    options.put("seconds", -1);
                    options.put("clicked", -1);
                }
                // The panel stops only after both the timer and the request have finished
                final boolean stop[] = {false};
                // Whichever of the timer and the request finishes second sees stop[0] true and
                // stops the panel; the first only sets the flag. The one-element array lets both
                // anonymous classes change it.
                Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long tick) {
                                if (stop[0]) {
                                    luckyMonkeyPanelView.tryToStop(luckyIndex);
                                } else {
                                    stop[0] = true;
                                }
                            }
                        });

                GlobalHttpUtil.getLucky(options).subscribe(new UnifySubscriber<BaseAppResponse<AddTimeModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request still completes the pair, stopping the panel on index
                        // 0.
                        if (stop[0]) {
                            luckyIndex = 0;
                            luckyMonkeyPanelView.tryToStop(luckyIndex);
                        } else {
                            luckyIndex = 0;
                            stop[0] = true;
                        }
                    }

                    @Override
                    public void onNext(BaseAppResponse<AddTimeModel> luckyDataBaseAppResponse) {
                        luckyIndex = luckyDataBaseAppResponse.data.getIndex();
                        if (stop[0]) {
                            luckyMonkeyPanelView.tryToStop(luckyIndex);
                        } else {
                            stop[0] = true;
                        }
                    }
                });


            } else if (luckyMonkeyPanelView.isGameRunning() == LuckyMonkeyPanelView.GAME_UNGET) {
                // In GAME_UNGET a press shows an ad on the main thread; Observable.empty completes
                // at once, which runs DoCompleteShow.
                Observable.empty()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new DoCompleteShow())
                        .subscribe();
            }
        }

        class TryToStop implements Action1<Long> {

            @Override
            public void call(Long tick) {
                luckyMonkeyPanelView.tryToStop(luckyIndex);
                showAd();
            }

        }

        class DoCompleteShow implements Action0 {

            @Override
            public void call() {
                showAd();
            }
        }
    }
}
