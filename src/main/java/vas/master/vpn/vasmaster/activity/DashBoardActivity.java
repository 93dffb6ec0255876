/*
 * Runs the main VPN screen: it shows connection state, remaining time and live traffic speed, lets
 * the user connect, pick a server or earn time, and shows banner, interstitial and rewarded video
 * ads. Most state lives in static fields of ServiceVpn (leftTime, IsRunning, isConnected,
 * ProxyUrl, isInited), which this activity reads to repaint and writes when the user acts. Ad
 * instances are static fields of FacebookInterstitialAd and AdmobInterstitialAd;
 * initInterstitialAd must create them before the load, show and listener methods can reach them,
 * since every one of those is null-guarded. Earned time flows from a rewarded video or
 * interstitial callback, through a server call that returns the new total, into ServiceVpn, and
 * then through a stepped count-up on the time label.
 */
package vas.master.vpn.vasmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import razerdp.basepopup.BasePopupWindow;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.api.GlobalHttpUtil;
import vas.master.vpn.vasmaster.api.UnifySubscriber;
import vas.master.vpn.vasmaster.base.BaseActivity;
import vas.master.vpn.vasmaster.http.BaseAppResponse;
import vas.master.vpn.vasmaster.interstitialad.AdmobInterstitialAd;
import vas.master.vpn.vasmaster.interstitialad.FacebookInterstitialAd;
import vas.master.vpn.vasmaster.model.AddTimeModel;
import vas.master.vpn.vasmaster.model.UrlVpnModel;
import vas.master.vpn.vasmaster.popup.PopUpRunOut;
import vas.master.vpn.vasmaster.popup.PopUpStar;
import vas.master.vpn.vasmaster.popup.PopupFirst;
import vas.master.vpn.vasmaster.service.ServiceVpn;
import vas.master.vpn.vasmaster.util.CountryIcoUtil;
import vas.master.vpn.vasmaster.util.DeviceCuidUtil;
import vas.master.vpn.vasmaster.util.EnyUtil;
import vas.master.vpn.vasmaster.util.FileUtil;
import vas.master.vpn.vasmaster.util.NetUtil;
import vas.master.vpn.vasmaster.util.PackageUtil;
import vas.master.vpn.vasmaster.util.RatingGuideToast;
import vas.master.vpn.vasmaster.util.SPUtil;
import vas.master.vpn.vasmaster.util.TimeUtil;
import vas.master.vpn.vasmaster.util.ToastUtil;
import vas.master.vpn.vasmaster.view.ArcProgressView;
import vas.master.vpn.vasmaster.view.TextProgressAppCompatTextView;

/**
 * Receives connection, log, toast, time and disconnect callbacks from ServiceVpn, progress and
 * success callbacks from ArcProgressView, every click on the screen, and rewarded video events;
 * each callback repaints from the ServiceVpn flags rather than keeping its own copy of the state.
 */
public class DashBoardActivity extends BaseActivity implements ServiceVpn.onStatusChangedListener, ArcProgressView.onStatusListener,
        View.OnClickListener, RewardedVideoAdListener {
    /**
     * Static and assigned in initialize, so the speed handlers always write into the views of the
     * most recently created instance.
     */
    public static TextView tvdownloadspeed;
    public static TextView tvuploadspeed;
    RelativeLayout relativelayoutconnectserver, relativelayoutuploaddownload;
    LinearLayout linearlayoutdrawershareapp, linearlayoutdrawerlike, linearlayoutdrawerupdate, linearlayoutdrawermoreapp, linearlayoutaddtime,
            linearlayoutwatchadstime;
    Button bnmenu;
    ToggleButton tbbtnconnect;
    ImageView rotateView;
    Animation loadAnimation;

    public static String TAG = "DashBoardActivity";
    /**
     * Set in onActivityResult when the server changes while connected; OnDisconect reads it to
     * start the service again with the new ProxyUrl and then clears it.
     */
    public static boolean isRestart = false;
    /**
     * Passed to startActivityForResult for the system VPN consent screen and matched again in
     * onActivityResult.
     */
    private static final int START_VPN_SERVICE_REQUEST_CODE = 1985;
    private ImageView img_country;
    private TextView tvitemaddress;
    private ArcProgressView arcProgress;
    private TextView tvvpnonoff;
    LinearLayout adContainer;
    private AdView adView;
    private com.google.android.gms.ads.AdView mAdView;
    private DrawerLayout drawerLayout;
    private TextProgressAppCompatTextView textProgress;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Drives NetSpeedTask; startShowNetSpeed cancels and replaces it, and onDestroy cancels it.
     */
    private Timer mTimer;
    /**
     * Time the rewarded video was shown; onRewardedVideoAdClosed subtracts it from the close time
     * to get the seconds watched.
     */
    private long adStartTime = 0;
    /**
     * Becomes true only when a rewarded video is actually shown from the watch-ads button and
     * stays true afterwards in this class, so later addTime calls keep sending seconds and
     * clicked.
     */
    private boolean isAd = false;
    /**
     * Shared by both AdMob interstitials; closing one reloads every empty slot so a later
     * showInterstitialAd has something ready, while the other events are only logged.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            FileUtil.writeLogAdContent("onAdClosed:");
            loadInterstitialAd();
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
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            FileUtil.writeLogAdContent("onAdFailedToLoad: " + errorCode);
        }
    };
    /**
     * Server model taken from the launch intent or from the JSON saved under default_ssurl.
     */
    private UrlVpnModel data = null;
    /**
     * Formatted text last written by timeChange; it is separate from the numeric
     * ServiceVpn.leftTime, and the onNext parameters named leftTime shadow it.
     */
    private String leftTime = "0";
    private TextView tvdisplaytime;

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * Loads the next rewarded video at once so the watch-ads button finds one ready next time. The
     * cast applies to the millisecond difference before the division, so 31,500 ms gives 31500 /
     * 1000 = 31 whole seconds.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded), new AdRequest.Builder().build());
        OnAdClosed(0, (int) ((System.currentTimeMillis() - adStartTime)) / 1000);

    }

    /**
     * The value in the checkInstall response is ignored; only a successful response leads to
     * addTime(1, 10, true), which marks the ad as clicked, sends 10 as the stay time and shows the
     * star popup. On error nothing is added.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        GlobalHttpUtil.checkInstall().subscribe(new UnifySubscriber<BaseAppResponse<Integer>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(BaseAppResponse<Integer> leftTime) {
                addTime(1, 10, true);
            }
        });

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    private void OnAdClosed(int isAdClick, int stayTime) {
    }

    /**
     * Asks the server for a new total. It computes a start value, posts it with the device id to
     * getLucky, stores the returned total_time in ServiceVpn and the returned stars in the popup.
     * When the popup is dismissed, the label counts up from the start value to the new total. For
     * a current left time of 1000, lastTime is 7600 and the count-up runs from 7600 to whatever
     * total the server returns.
     */
    private void addTime(int isAdClick, final int stayTime, final boolean isStarShow) {
        // The float left time is truncated to int before 6600 is added, so 1000.9 becomes 1000 +
        // 6600 = 7600.
        final int lastTime = (int) ServiceVpn.getLeftTime() + 6600;

        // Created before the request so that the response callback, the dismiss listener and the
        // delayed dismiss all act on the same popup.
        final PopUpStar popUp = new PopUpStar(this, 3);

        popUp.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                    timeCountUp(lastTime);


            }
        });
        Map<String, Object> options = new HashMap<>();
        options.put("cuid", DeviceCuidUtil.getDeviceUuid(this));
        // Seconds and clicked are sent only after a rewarded video was started from the watch-ads
        // button, which is what sets isAd.
        if (isAd) {

                options.put("seconds", stayTime);
                options.put("clicked", isAdClick);

        }

        options.put("left_time", lastTime);
        options.put("step", 2);

        // The secret is built from the same cuid and lastTime that are sent as cuid and left_time,
        // so all three values must come from the same computation.
        options.put("secret", EnyUtil.getSecretStr(DeviceCuidUtil.getDeviceUuid(this), lastTime));

        GlobalHttpUtil.getLucky(options).subscribe(new UnifySubscriber<BaseAppResponse<AddTimeModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(BaseAppResponse<AddTimeModel> luckyDataBaseAppResponse) {

                // The server's total replaces the local value outright; the 6600 added above only
                // sets where the animation starts.
                ServiceVpn.setLeftTime(luckyDataBaseAppResponse.data.getTotal_time());
                popUp.setRank(luckyDataBaseAppResponse.data.getStars());
                if (isStarShow) {

                popUp.showPopupWindow();


                } else {

                    // Without the star popup the label jumps straight to lastTime, the local start
                    // value, not to the server total just stored.
                    timeChange(lastTime);

                }


                // Fires 2 seconds later whether or not the popup was shown; dismissing it is what
                // starts timeCountUp.
                Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DismissPopupAction(popUp));
            }
        });
    }

    /**
     * Static, so the delayed timer holds only the popup and no reference to the activity.
     */
    static class DismissPopupAction implements Action1<Long> {
        private final PopUpStar popUp;

        DismissPopupAction(PopUpStar popUp) {
            this.popUp = popUp;
        }

        @Override
        public void call(Long tick) {
            popUp.dismiss();
        }
    }

    /**
     * The Facebook banner and the AdMob banner share the screen; whichever Facebook result arrives
     * decides which one stays visible. An error hides the Facebook container and shows AdMob; a
     * load does the reverse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        // Facebook Banner
        adView = new AdView(this, getResources().getString(R.string.facebookbanner), AdSize.BANNER_HEIGHT_50);
        // findViewById needs the layout already set, so super.onCreate has to run before this.
        adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adContainer.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();


        //addmob Banner

        MobileAds.initialize(this, getResources().getString(R.string.admob_appid));

        // Visible from the start so there is a banner on screen until the Facebook result arrives.
        mAdView = findViewById(R.id.bannerAdView);
        mAdView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void setData() {
        // Restores the persisted left time, or 3600 when none is saved; the float cast requires
        // the stored value to be a Float.
        ServiceVpn.leftTime = (float) SPUtil.getPreferences().get(this, "lefttime", 60f * 60);
        Log.e(TAG, "Service Left Time" + SPUtil.getPreferences().get(this, "lefttime", 60f * 60));
        // Interstitial instances are created before they are loaded, and getSSUrl runs last so the
        // server and left time it restores overwrite the preference value read above.
        if (NetUtil.isNetworkReachable(this)) {
            initInterstitialAd();
            initAnaylics();
            loadInterstitialAd();
            NetUtil.isNetworkConnected(this);
            getSSUrl();
        } else {
            //不可显示广告 网络错误
            NetUtil.isNetworkWrong(this);
            // Without a network the screen is forced to the stopped state, both on the toggle and
            // in the ServiceVpn flags, before repainting.
            tbbtnconnect.setChecked(false);
            ServiceVpn.setIsRunning(false);
            ServiceVpn.setIsConnect(false);
            setConnectStatusWithoutSuccess();

        }
    }

    @Override
    protected void setListeners() {
        // mRewardedVideoAd is created in initialize, so initializeViews must run before this
        // method.
        mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded), new AdRequest.Builder().build());
        ServiceVpn.addOnStatusChangedListener(this);
        ArcProgressView.setListener(this);
        bnmenu.setOnClickListener(this);
        relativelayoutconnectserver.setOnClickListener(this);
        linearlayoutdrawershareapp.setOnClickListener(this);
        linearlayoutdrawerlike.setOnClickListener(this);
        linearlayoutdrawerupdate.setOnClickListener(this);
        linearlayoutdrawermoreapp.setOnClickListener(this);
        linearlayoutaddtime.setOnClickListener(this);
        linearlayoutwatchadstime.setOnClickListener(this);
        tbbtnconnect.setOnClickListener(this);


        // Attaches listeners only to the ad instances that already exist; any instance created
        // later by initInterstitialAd gets no listener from here.
        setInterstitialListenerAd();
    }

    @Override
    protected void initializeViews(Bundle bundle) {
        hideStatusBar();
        initialize();
    }

    @Override
    protected void loadData() {
        if (!NetUtil.isNetworkReachable(this)) {
           NetUtil.isNetworkWrong(this);
        }
        // Shows the left time, as restored so far, on both the arc and the text label before any
        // server data arrives.
        arcProgress.setTipsText(TimeUtil.getLeftTime((long) ServiceVpn.getLeftTime()));
        tvdisplaytime.setText(TimeUtil.getLeftTime((long) ServiceVpn.getLeftTime()));


        // Passing true means an already connected service is shown with the no-connecting stop of
        // the arc.
        setConnectStatusWithoutSuccess();
    }

    /**
     * Binds every view used by the click handler and the repaint code, and sets up the rewarded
     * video instance with this activity as its listener.
     */
    private void initialize() {

        drawerLayout = findViewById(R.id.drawer_layout);
        bnmenu = findViewById(R.id.bn_menu);
        relativelayoutconnectserver = findViewById(R.id.relativelayout_connect_server);
        relativelayoutuploaddownload = findViewById(R.id.relativelayout_upload_download);
        linearlayoutdrawershareapp = findViewById(R.id.linearlayout_drawer_shareapp);
        linearlayoutdrawerlike = findViewById(R.id.linearlayout_drawer_like);
        linearlayoutdrawerupdate = findViewById(R.id.linearlayout_drawer_update);
        linearlayoutdrawermoreapp = findViewById(R.id.linearlayout_drawer_moreapp);
        tbbtnconnect = findViewById(R.id.tb_btn_connect);
        linearlayoutaddtime = findViewById(R.id.linearlayout_add_time);
        linearlayoutwatchadstime = findViewById(R.id.linearlayout_watch_ads_time);
        img_country = findViewById(R.id.iv_item_country);
        rotateView = findViewById(R.id.rotateView);

        tvvpnonoff = findViewById(R.id.tv_vpnonoff);
        tvuploadspeed = findViewById(R.id.tv_upload_speed);
        tvdownloadspeed = findViewById(R.id.tv_download_speed);

        tvitemaddress = findViewById(R.id.tv_item_address);

        textProgress = findViewById(R.id.text_progress);

        tvdisplaytime = findViewById(R.id.tv_display_time);

        arcProgress = findViewById(R.id.arc_progress);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

    }

    /**
     * Baselines for the speed sample: the previous reading time and byte counters, each replaced
     * on every sample.
     */
    private long mLastTimeStamp = 0;
    private long mLastTotalRxBytes = 0;
    private long mLastTotalTxBytes = 0;

    /**
     * Device-wide bytes received, or 0 when per-UID stats are unsupported.
     */
    private long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getTotalRxBytes();
    }

    /**
     * Same rule as getTotalRxBytes, for bytes sent.
     */
    private long getTotalTxBytes() {
        return TrafficStats.getUidTxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getTotalTxBytes();
    }

    /**
     * Resets the baselines so the first sample measures only from now, and cancels any earlier
     * timer so only one task samples at a time. The first sample comes after 1 s, then one every 2
     * s. setConnectStatus calls this on every repaint while connected, so each repaint restarts
     * sampling.
     */
    public void startShowNetSpeed() {
        mLastTotalRxBytes = getTotalRxBytes();
        mLastTotalTxBytes = getTotalTxBytes();
        mLastTimeStamp = System.currentTimeMillis();
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer("Timer-" + getClass().getSimpleName() + System.currentTimeMillis());
        mTimer.schedule(new NetSpeedTask(), 1000, 2000);
    }

    /**
     * Runs on the Timer thread. Speed is the byte delta scaled to bytes per second; the cast to
     * float comes before the multiply, so the product is computed in float. A rise of 300,000
     * received bytes over 2000 ms gives 300000 * 1000 / 2000 = 150000, shown as "150000.00".
     */
    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTotalTxBytes = getTotalTxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        float download = ((float) (nowTotalRxBytes - mLastTotalRxBytes)) * 1000 / (nowTimeStamp - mLastTimeStamp);//毫秒转换
        float upload = ((float) (nowTotalTxBytes - mLastTotalTxBytes)) * 1000 / (nowTimeStamp - mLastTimeStamp);//毫秒转换
        mLastTimeStamp = nowTimeStamp;
        mLastTotalRxBytes = nowTotalRxBytes;
        mLastTotalTxBytes = nowTotalTxBytes;


        // Views may only be touched on the main thread, so the formatted text goes through
        // handlers bound to the main looper instead of being set here.
        Message downloadMessage = downloadSpeedHandler.obtainMessage();
        downloadMessage.what = 1;
        downloadMessage.obj = speedFormat.format(download);
        downloadSpeedHandler.sendMessage(downloadMessage);

        Message uploadMessage = uploadSpeedHandler.obtainMessage();
        uploadMessage.what = 1;
        uploadMessage.obj = speedFormat.format(upload);
        uploadSpeedHandler.sendMessage(uploadMessage);
    }

    private Handler downloadSpeedHandler = new Handler(Looper.getMainLooper(), new DownloadSpeedCallback());
    private Handler uploadSpeedHandler = new Handler(Looper.getMainLooper(), new UploadSpeedCallback());

    /**
     * Returns false, so after this callback the Handler also runs its own handleMessage; the
     * listener is notified only when one has been assigned.
     */
    class DownloadSpeedCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (mOnNetworkSpeedListener != null)
                mOnNetworkSpeedListener.onNetworkSpeed(String.valueOf(msg.obj));
            tvdownloadspeed.setText(String.valueOf(msg.obj));
            return false;
        }

    }

    class UploadSpeedCallback implements Handler.Callback {

        @Override

        public boolean handleMessage(Message msg) {
            if (mOnNetworkSpeedListener != null)
                mOnNetworkSpeedListener.onNetworkSpeed(String.valueOf(msg.obj));
            tvuploadspeed.setText(String.valueOf(msg.obj));
            return false;
        }

    }

    /**
     * Sampling is skipped while the screen is off, and the baselines are left stale, so the first
     * sample after the screen turns on averages over the whole gap. Below API 20 isScreenOn is the
     * only call available; from API 20 isInteractive is used.
     */
    class NetSpeedTask extends TimerTask {
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        public void run() {
            boolean isScreenOn;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
                isScreenOn = mPowerManager.isScreenOn();
            else
                isScreenOn = mPowerManager.isInteractive();
            if (isScreenOn) {
                showNetSpeed();
            }
        }

    }

    /**
     * Always two decimals and at least one integer digit, so 0.5 becomes "0.50".
     */
    private DecimalFormat speedFormat = new DecimalFormat("######0.00");

    public interface OnNetworkSpeedListener {
        void onNetworkSpeed(String msg);
    }


    private OnNetworkSpeedListener mOnNetworkSpeedListener;


    /**
     * Prefers the model passed in the welTomain extra when its ssUrl is non-empty and its
     * left_time is at least 0, and saves it as JSON for next time. Otherwise it restores the saved
     * model and replaces its left_time with the persisted lefttime value. With nothing saved, Gson
     * returns null for the empty string, the next call throws, and the catch absorbs it, so
     * initSSurl never runs and ServiceVpn.isInited is not set here.
     */
    private void getSSUrl() {
        Gson gs = new Gson();
        if (getIntent() != null && (getIntent().getSerializableExtra("welTomain") != null)) {
            data = (UrlVpnModel) getIntent().getSerializableExtra("welTomain");
            if (!TextUtils.isEmpty(data.getSsUrl()) && data.getLeft_time() >= 0) {
                initSSurl(data);
                SPUtil.getPreferences().put(DashBoardActivity.this, "default_ssurl", gs.toJson(data));
                return;
            }
        }
        try {
            data = gs.fromJson((String) SPUtil.getPreferences().get(this, "default_ssurl", ""), UrlVpnModel.class);
            // The stored Float is unboxed and then truncated, so 3599.7 becomes 3599.
            data.setLeft_time((int) (float) SPUtil.getPreferences().get(DashBoardActivity.this, "lefttime", 60f * 60));
            initSSurl(data);
        } catch (Throwable e) {
        }

    }

    /**
     * Copies the server model into ServiceVpn. The stored URL is passed through xorPass with the
     * device id before it becomes ProxyUrl. The left time is applied only when it is at least 0;
     * the default of -1, kept when a getter throws, leaves the service value as it was. Ending by
     * setting isInited is what lets isInit allow connecting and adding time.
     */
    private void initSSurl(UrlVpnModel data) {

        String ssUrl = "";
        // Fallbacks that remain in use if any getter in the try block throws before its
        // assignment.
        String address = "America";
        int lefttime = -1;
        int isFirst = 0;
        try {
            ssUrl = EnyUtil.xorPass(DeviceCuidUtil.getDeviceUuid(this), data.getSsUrl());
            lefttime = data.getLeft_time();
            address = data.getAddress_name();
            isFirst = data.getIs_new_user();
            data.getEnjoy_unread_times();
        } catch (Exception e) {
        }
        ServiceVpn.ProxyUrl = ssUrl;
        if (lefttime >= 0) {
            ServiceVpn.setLeftTime(lefttime);

        }
        if (tvitemaddress != null)
            tvitemaddress.setText(address);
        if (isFirst == 1) {//1为第一次登录
            new PopupFirst(this).showPopupWindow();
        }
        SPUtil.getPreferences().put(DashBoardActivity.this, "default_serverid", data.getServer_id());
        // Repaints the time from the service value that was just set, unless a count-up is
        // running.
        onTimeChange(ServiceVpn.leftTime);
        ServiceVpn.isInited = true;

    }

    /**
     * The flag only matters when connected: false selects stop_success and true selects
     * stop_success_no_connecting.
     */
    private void setConnectStatusOnSuccess() {
        setConnectStatus(false);
    }

    private void setConnectStatusWithoutSuccess() {
        setConnectStatus(true);

    }

    /**
     * Repaints one of three states from ServiceVpn: running and connected (speeds shown, spinner
     * hidden, speed sampling restarted), running but not yet connected (speeds hidden, spinner
     * rotating), or not running (stopped look, arc set to error). The toggle always mirrors
     * IsRunning.
     */
    private void setConnectStatus(boolean isHasConnected) {
        Boolean status = ServiceVpn.IsRunning;
        tbbtnconnect.setChecked(status);

        if (status) {
            arcProgress.start();

            if (ServiceVpn.isConnected) {
                relativelayoutuploaddownload.setVisibility(View.VISIBLE);
                if (isHasConnected) {
                    arcProgress.stop_success_no_connecting();
                } else {
                    arcProgress.stop_success();
                }
                tbbtnconnect.setBackground(getResources().getDrawable(R.drawable.connect_status_success));
                tvvpnonoff.setText(getResources().getString(R.string.vpnison));
                rotateView.setVisibility(View.INVISIBLE);
                rotateView.clearAnimation();
                startShowNetSpeed();
            } else {
                relativelayoutuploaddownload.setVisibility(View.INVISIBLE);
                //Connecting animation
                rotateView.setVisibility(View.VISIBLE);

                // The rotation is loaded again on every repaint in the connecting state.
                loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_clock);
                loadAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                rotateView.setAnimation(loadAnimation);
            }
        } else {
            tbbtnconnect.setBackground(getResources().getDrawable(R.drawable.connect_status));
            relativelayoutuploaddownload.setVisibility(View.INVISIBLE);
            rotateView.setVisibility(View.INVISIBLE);
            tvvpnonoff.setText(getResources().getString(R.string.vpnisoff));

            arcProgress.stop_error();
        }
    }

    /**
     * The status string is not read; the repaint goes only by the ServiceVpn flags.
     */
    @Override
    public void onStatusChanged(String status) {

        if (ServiceVpn.isConnected) {
            setConnectStatusOnSuccess();

        } else {

            setConnectStatusOnSuccess();

        }
    }

    @Override
    public void onLogReceived(String logString) {
        FileUtil.writeLogConnectContent(logString);
    }

    @Override
    public void onToast(String logString) {
        ToastUtil.showLong(logString);
    }

    /**
     * Writes the label directly, bypassing the isTimeChange guard in onTimeChange, so a running
     * count-up can drive the display.
     */
    public void onTimeChangeAnim(float time) {
        timeChange(time);
    }

    @Override
    public void onTimeChange(float time) {
        // While the arc marks a time change as running, service updates are dropped so they do not
        // overwrite the animation.
        if (!arcProgress.isTimeChange) {
            timeChange(time);
        }
    }

    /**
     * Counts the label up in 33 integer steps, one every 30 ms. The step is fixed when the method
     * is called, while the stop check reads ServiceVpn.leftTime on every tick. From 7600 to 10900
     * the step is 3300 / 33 = 100, and tick 33 reaches 10900 and stops. If the gap is under 33 the
     * step is 0, the label holds the start value, and it only stops at tick 34. Either way the
     * last write is the exact service value.
     */
    private void timeCountUp(int startTime) {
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
                        tvdisplaytime.setText(TimeUtil.getLeftTime(showTime));

                        if (tick > 33 || showTime >= ServiceVpn.leftTime) {
                            unsubscribe();
                            tvdisplaytime.setText(TimeUtil.getLeftTime(ServiceVpn.leftTime));

                        }
                    }
                });
    }


    public void timeChange(float time) {
        // Zero or less opens the run-out popup, whose dismissal leads to watchAds, and shows a
        // zero time instead of a negative one.
        if (time <= 0) {
            PopUpRunOut popUp = new PopUpRunOut(this);
            popUp.showPopupWindow();
            popUp.setOnDismissListener(new RunOutDismissListener());
            leftTime = TimeUtil.getLeftTime(0f);

        } else {
            leftTime = TimeUtil.getLeftTime((long) time);
        }

        arcProgress.setTipsText(leftTime);
        tvdisplaytime.setText(leftTime);


    }

    @Override
    public void OnDisconect() {
        GlobalHttpUtil.reduceTimeVoid(this);
        // A server change made while connected is finished here: once the old connection is down,
        // the service starts again with the new ProxyUrl.
        if (isRestart) {
            startVPNService();
            isRestart = false;
        }
    }

    class RunOutDismissListener extends BasePopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            watchAds();
        }
    }

    @Override
    public void onProgressChange(int progress) {
        // The end points 0 and 100 go through setToProgressDirect, and every value in between goes
        // through setToProgress.
        if (textProgress != null) {

            if ((progress == 100 || progress == 0)) {
                textProgress.setToProgressDirect(progress);
            } else {
                textProgress.setToProgress(progress);
            }
        }

    }

    @Override
    public void onNetworkSpeed(String msg) {
        if (textProgress != null) {
            textProgress.setMsg(msg);
        }
    }

    private void startVPNService() {
        onLogReceived("starting...");
        startService(new Intent(this, ServiceVpn.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // VPN consent result: approval starts the service; a refusal resets the arc and toggle and
        // logs the cancel.
        if (requestCode == START_VPN_SERVICE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                startVPNService();
            } else {
                arcProgress.stop_error();
                tbbtnconnect.setChecked(false);
                onLogReceived("canceled.");
            }
        }
        // Server picker result. The new URL is decoded the same way as in initSSurl and compared
        // with the current one. Only a real change stops the service, and it marks a restart when
        // a connection was up; picking the same server again leaves the connection alone but still
        // updates the address and flag.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle server = intent.getExtras();

            String ssUrl = EnyUtil.xorPass(DeviceCuidUtil.getDeviceUuid(this), server.getString("ssurl", ""));
            String oldUrl = ServiceVpn.ProxyUrl;
            ServiceVpn.ProxyUrl = ssUrl;

            if (!ServiceVpn.ProxyUrl.equals(oldUrl)) {
                if (ServiceVpn.isConnected) {
                    isRestart = true;
                }
                ServiceVpn.setIsRunning(false);
                setConnectStatusOnSuccess();

            }
            tvitemaddress.setText(server.getString("address_name"));
            img_country.setImageResource(CountryIcoUtil.getRes(server.getString("country")));


        }


        super.onActivityResult(requestCode, resultCode, intent);
    }


    private boolean isInit() {
        // Without a completed initSSurl the screen cannot connect, so it hands over to
        // SplashActivity and closes itself; callers get false and repaint.
        if (!ServiceVpn.isInited) {///初始化失败，启动SplashActivity初始化
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return false;
        }
        return true;
    }


    /**
     * The interstitial is requested after AddTimeActivity is started, so it appears over the new
     * screen.
     */
    private void watchAds() {
        startActivity(new Intent(this, AddTimeActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.fade_out);

        showInterstitialAd();
    }

    /**
     * Same 33-step count-up as timeCountUp, but it goes through onTimeChangeAnim, which ignores
     * the isTimeChange guard. At the end it clears the flag so service updates reach the display
     * again, then shows the final value.
     */
    private void addTimeAnim(int startTime) {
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
                        onTimeChangeAnim(showTime);
                        if (tick > 33 || showTime >= ServiceVpn.leftTime) {
                            unsubscribe();
                            arcProgress.isTimeChange = false;
                            onTimeChange(ServiceVpn.leftTime);
                        }
                    }


                });
    }

    @Override
    public void onSuccess() {
        showInterstitialAd();

    }

    /**
     * Loads each of the three Facebook and two AdMob instances only when it has no ad yet, and for
     * AdMob also when no load is already in progress, so repeated calls do not restart pending
     * loads. Null checks cover the case where initInterstitialAd never ran because the device was
     * offline.
     */
    private void loadInterstitialAd() {
        if (FacebookInterstitialAd.interstitialAd != null && !FacebookInterstitialAd.interstitialAd.isAdLoaded() &&
                !FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd.loadAd();
        }
        if (FacebookInterstitialAd.interstitialAd1 != null && !FacebookInterstitialAd.interstitialAd1.isAdLoaded() &&
                !FacebookInterstitialAd.interstitialAd1.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd1.loadAd();
        }
        if (FacebookInterstitialAd.interstitialAd2 != null && !FacebookInterstitialAd.interstitialAd2.isAdLoaded() &&
                !FacebookInterstitialAd.interstitialAd2.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd2.loadAd();
        }
        if (AdmobInterstitialAd.mInterstitialAd != null && !AdmobInterstitialAd.mInterstitialAd.isLoaded()
                && !AdmobInterstitialAd.mInterstitialAd.isLoading()){
            AdmobInterstitialAd.mInterstitialAd.loadAd(new AdRequest.Builder().build());}

        if (AdmobInterstitialAd.mInterstitialAd1 != null && !AdmobInterstitialAd.mInterstitialAd1.isLoaded()
                && !AdmobInterstitialAd.mInterstitialAd1.isLoading()){
            AdmobInterstitialAd.mInterstitialAd1.loadAd(new AdRequest.Builder().build());}
    }

    /**
     * Tries the five instances in a fixed order and shows at most the first one that is loaded;
     * the reload afterwards refills the slot that was just used along with any other empty ones.
     */
    private void showInterstitialAd() {
        if (FacebookInterstitialAd.interstitialAd != null && FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd.show();
        } else if (FacebookInterstitialAd.interstitialAd1 != null && FacebookInterstitialAd.interstitialAd1.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd1.show();
        } else if (FacebookInterstitialAd.interstitialAd2 != null && FacebookInterstitialAd.interstitialAd2.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd2.show();
        } else if (AdmobInterstitialAd.mInterstitialAd != null && AdmobInterstitialAd.mInterstitialAd.isLoaded()) {
            AdmobInterstitialAd.mInterstitialAd.show();
        } else if (AdmobInterstitialAd.mInterstitialAd1 != null && AdmobInterstitialAd.mInterstitialAd1.isLoaded()) {
            AdmobInterstitialAd.mInterstitialAd1.show();
        }

        loadInterstitialAd();
    }

    /**
     * Runs only from the online branch of setData, so offline the static instances may be null and
     * every null check elsewhere skips them.
     */
    private void initInterstitialAd() {

        FacebookInterstitialAd.FBInterstitialAd(this);
        FacebookInterstitialAd.FBInterstitialAd1(this);
        FacebookInterstitialAd.FBInterstitialAd2(this);
        MobileAds.initialize(this, getResources().getString(R.string.admob_appid));
        AdmobInterstitialAd.admobInterstialAds(this);
        AdmobInterstitialAd.admobInterstialAds1(this);

    }

    /**
     * Used by the first two Facebook interstitials; dismissing one reloads all empty slots.
     */
    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            FileUtil.writeLogAdContent("onAdClosed:");
            loadInterstitialAd();
        }
    };
    /**
     * Used by the third Facebook interstitial and acts when it loads, not when it is shown. The
     * old left time is captured before the request so the animation starts from it. A server value
     * of 500 gives 500 + 7200 = 7700, and addTimeAnim then counts from the old value up to 7700.
     */
    private InterstitialAdListener interstitialAdListener2 = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {
            final float leftTimeOri = ServiceVpn.leftTime;

            GlobalHttpUtil.checkInstall().subscribe(new UnifySubscriber<BaseAppResponse<Integer>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(BaseAppResponse<Integer> leftTime) {

                    float totaltime = (float) leftTime.data + 2 * 60 * 60;
                    ServiceVpn.setLeftTime(totaltime);
                    addTimeAnim((int) (leftTimeOri));
                }
            });
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }
    };

    /**
     * The third Facebook instance gets the listener that adds time; the other Facebook instances
     * and both AdMob instances get listeners that only reload.
     */
    private void setInterstitialListenerAd() {
        if (FacebookInterstitialAd.interstitialAd != null) {
            FacebookInterstitialAd.interstitialAd.setAdListener(interstitialAdListener);
        }
        if (FacebookInterstitialAd.interstitialAd1 != null) {
            FacebookInterstitialAd.interstitialAd1.setAdListener(interstitialAdListener);
        }
        if (FacebookInterstitialAd.interstitialAd2 != null) {
            FacebookInterstitialAd.interstitialAd2.setAdListener(interstitialAdListener2);
        }
        if (AdmobInterstitialAd.mInterstitialAd != null) {
            AdmobInterstitialAd.mInterstitialAd.setAdListener(adListener);
        }
        if (AdmobInterstitialAd.mInterstitialAd1 != null) {
            AdmobInterstitialAd.mInterstitialAd1.setAdListener(adListener);
        }


    }

    /**
     * The static ad instances outlive this activity, and the anonymous listeners refer to it, so
     * they are detached here to keep later ad events from calling into a destroyed screen.
     */
    private void destoryInterstitialAd() {
        if (FacebookInterstitialAd.interstitialAd != null) {
            FacebookInterstitialAd.interstitialAd.setAdListener(null);
        }
        if (FacebookInterstitialAd.interstitialAd1 != null) {
            FacebookInterstitialAd.interstitialAd1.setAdListener(null);
        }
        if (FacebookInterstitialAd.interstitialAd2 != null) {
            FacebookInterstitialAd.interstitialAd2.setAdListener(null);
        }
        if (AdmobInterstitialAd.mInterstitialAd != null) {
            AdmobInterstitialAd.mInterstitialAd.setAdListener(null);
        }
        if (AdmobInterstitialAd.mInterstitialAd1 != null) {
            AdmobInterstitialAd.mInterstitialAd1.setAdListener(null);
        }

    }

    private boolean isInterstitialAdLoaded() {
        return (AdmobInterstitialAd.mInterstitialAd.isLoaded() || AdmobInterstitialAd.mInterstitialAd1.isLoaded());
    }

    private void initAnaylics() {
    }

    @Override
    public void onBackPressed() {
        // While the arc shows any angle above zero, Back only sends the task to the background and
        // the activity is not finished.
        if (arcProgress != null && !(arcProgress.getAngle() <= 0)) {
            moveTaskToBack(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Static and service-wide registrations are cleared before super.onDestroy, so no callback
        // reaches this instance after it is gone.
        ArcProgressView.setListener(null);
        relativelayoutconnectserver.setOnClickListener(null);
        linearlayoutaddtime.setOnClickListener(null);

        tbbtnconnect.setOnClickListener(null);
        ServiceVpn.removeOnStatusChangedListener(this);
        GlobalHttpUtil.reduceTimeVoid(this);
        destoryInterstitialAd();
        // Stops speed sampling, which would otherwise keep posting texts for the views of this
        // instance.
        if (mTimer != null)
            mTimer.cancel();
        super.onDestroy();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bn_menu:
                try {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } catch (Throwable e) {
                }
                break;
            // Adding time needs a completed initialization; otherwise isInit has already opened
            // the splash screen and only a repaint follows.
            case R.id.linearlayout_add_time:
                if (isInit()) {
                    watchAds();
                } else {
                    setConnectStatusWithoutSuccess();
                }
                break;
            case R.id.linearlayout_drawer_shareapp:
                try {

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                }
                break;
            case R.id.linearlayout_drawer_like:
                RatingGuideToast.fiveStarsGuideClick(this, "");
                drawerLayout.closeDrawers();
                break;
            case R.id.linearlayout_drawer_update:
                PackageUtil.goToGooogleStore(this);
                drawerLayout.closeDrawers();
                break;
            case R.id.linearlayout_drawer_moreapp: {
                Intent intent = new Intent(DashBoardActivity.this, MoreAppsActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawers();
                break;
            }

            // Does nothing unless a rewarded video is loaded; otherwise it records the start time
            // and enables the seconds and clicked fields that addTime sends.
            case R.id.linearlayout_watch_ads_time:
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    isAd = true;
                    adStartTime = System.currentTimeMillis();
                    mRewardedVideoAd.show();
                }
                break;

            // Request code 0 is what onActivityResult matches to apply the chosen server.
            case R.id.relativelayout_connect_server:
                startActivityForResult(new Intent(this, CountryServerListActivity.class), 0);
                overridePendingTransition(R.anim.dropdown, R.anim.pushdown);
                showInterstitialAd();
                break;
            // Offline, the toggle and the service flags are reset. Online and initialized, a
            // change is acted on only when time is left and the toggle differs from IsRunning.
            // Checking asks for VPN consent, where a null intent means consent is already given so
            // the service starts at once. Unchecking stops the service. With no time left,
            // onTimeChange shows the run-out popup, unless a count-up is running, and the toggle
            // is unchecked. Every initialized path ends with a repaint.
            case R.id.tb_btn_connect:
                if(!NetUtil.isNetworkReachable(this)){
                    NetUtil.isNetworkWrong(this);
                    tbbtnconnect.setChecked(false);
                    ServiceVpn.setIsRunning(false);
                    ServiceVpn.setIsConnect(false);
                    setConnectStatusWithoutSuccess();
                }else{
                    if (isInit()) {
                        if (ServiceVpn.leftTime > 0) {
                            boolean isChecked = tbbtnconnect.isChecked();
                            // Equal states mean nothing changed, for example a tap already
                            // reflected by the service, so only the repaint below runs.
                            if (ServiceVpn.IsRunning != isChecked) {
                                if (isChecked) {
                                    Intent intent = ServiceVpn.prepare(this);
                                    if (intent == null) {

                                        startVPNService();
                                        showInterstitialAd();
                                    } else {
                                        startActivityForResult(intent, START_VPN_SERVICE_REQUEST_CODE);
                                    }
                                } else {
                                    ServiceVpn.setIsRunning(false);
                                    showInterstitialAd();
                                }
                            }
                        } else {
                            onTimeChange(ServiceVpn.leftTime);
                            tbbtnconnect.setChecked(false);
                            showInterstitialAd();
                        }
                        setConnectStatusOnSuccess();
                    } else {
                        setConnectStatusWithoutSuccess();
                    }
                }

                break;
        }
    }

}
