/*
 * Drives the dashboard under Robolectric against a local ss-server started once for the class and
 * a stub API restarted for each test. Each test opens the dashboard with an intent carrying a
 * UrlVpnModel built as the splash builds it, then turns the toggle on. Robolectric only records
 * the service the dashboard starts, so connect builds ServiceVpn from that intent by hand.
 * ServiceVpn and FacebookInterstitialAd hold static state that every test shares, so tearDown
 * resets it and closes the dashboard. Timers run by advancing the main looper, and replies from
 * other threads are polled for in real time.
 */
package vas.master.vpn.vasmaster;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

import stub.ApiServer;
import stub.ShadowVpn;
import vas.master.vpn.vasmaster.activity.DashBoardActivity;
import vas.master.vpn.vasmaster.api.ApiFactory;
import vas.master.vpn.vasmaster.interstitialad.FacebookInterstitialAd;
import vas.master.vpn.vasmaster.model.UrlVpnModel;
import vas.master.vpn.vasmaster.service.ServiceVpn;
import vas.master.vpn.vasmaster.util.DeviceCuidUtil;
import vas.master.vpn.vasmaster.util.EnyUtil;
import vas.master.vpn.vasmaster.util.SPUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard's toggle connects and disconnects the VPN against Debian's ss-server, and the
 * left time runs down while it is on.
 */
@RunWith(RobolectricTestRunner.class)
public class DashBoardConnectTest {
    private static int ssPort;
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private ActivityController<DashBoardActivity> controller;
    private DashBoardActivity dashboard;
    private ToggleButton toggle;

    @BeforeClass
    public static void servers() throws Exception {
        // Only the port is kept, so tests must build their urls from ssPort.
        ssPort = TestServers.startSsServer();
    }

    /**
     * Consent is given. The third Facebook slot adds two hours whenever it loads, which it does
     * when the dashboard opens; a slot that takes no listener keeps that out of these tests.
     */
    @Before
    public void setUp() throws Exception {
        api = TestServers.startApi();
        // A null prepare result means VpnService.prepare reports consent as already given, so the
        // toggle goes straight to starting the service instead of asking for permission.
        ShadowVpnService.setPrepareResult(null);
        // Overriding setAdListener drops the listener, so this slot's load callback never reaches
        // the dashboard.
        FacebookInterstitialAd.interstitialAd2 = new InterstitialAd(app, "") {
            @Override
            public void setAdListener(InterstitialAdListener listener) {
            }
        };
    }

    /**
     * Closes the dashboard, so its speed timer writes into no later test's views.
     */
    @After
    public void tearDown() {
        // The speed test destroys the dashboard itself, so this check keeps it from being
        // destroyed a second time.
        if (!dashboard.isDestroyed()) {
            controller.destroy();
        }
        // IsRunning is static and would otherwise carry into the next test.
        ServiceVpn.setIsRunning(false);
        FacebookInterstitialAd.interstitialAd2 = null;
        api.stop();
    }

    /**
     * Opens the dashboard as the splash does, with the server's settings for this device.
     */
    private void open(int leftTime, String method) {
        JsonObject model = new JsonObject();
        String url = "ss://" + method + ":" + TestServers.SS_PASSWORD + "@127.0.0.1:" + ssPort;
        // The splash test turns a received ss_url back into plain text with the same xorPass call
        // and device uuid, so the dashboard recovers this url on this device.
        model.addProperty("ss_url", EnyUtil.xorPass(DeviceCuidUtil.getDeviceUuid(app), url));
        model.addProperty("left_time", leftTime);
        model.addProperty("server_id", "1");
        // Gson maps the JSON keys onto UrlVpnModel, which is the serializable extra the dashboard
        // reads.
        Intent intent = new Intent(app, DashBoardActivity.class)
                .putExtra(Global.INTENT_WELTOMAIN, new Gson().fromJson(model, UrlVpnModel.class));
        // setup takes the activity through create, start and resume, so its views are ready to
        // click.
        controller = Robolectric.buildActivity(DashBoardActivity.class, intent).setup();
        dashboard = controller.get();
        toggle = dashboard.findViewById(R.id.tb_btn_connect);
    }

    /**
     * Turns the toggle on, consent already given, and starts the service as the system would.
     */
    private ServiceVpn connect() {
        toggle.performClick();
        // Pops the intent that startService recorded, or null if no service was started.
        Intent started = shadowOf(dashboard).getNextStartedService();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would.
        ServiceController<ServiceVpn> service = Robolectric.buildService(ServiceVpn.class, started).create().startCommand(0, 1);
        // Runs the work posted to the main thread, such as connection callbacks to the dashboard,
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
        return service.get();
    }

    private String shown() {
        return ((TextView) dashboard.findViewById(R.id.tv_vpnonoff)).getText().toString();
    }

    /**
     * The latest popup shows the text, and turning the toggle on then starts no service.
     */
    private void assertPopupThenToggleStartsNothing(int text) {
        // The shadow application keeps the popup shown most recently.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(dashboard.getString(text),
                ((TextView) popup.getContentView().findViewById(R.id.textView)).getText().toString());
        toggle.performClick();
        assertNull(shadowOf(dashboard).getNextStartedService());
        assertFalse(toggle.isChecked());
    }

    @Test
    public void connectsCountsDownAndDisconnectsReportingTheTime() throws Exception {
        open(100, "aes-256-cfb");
        ServiceVpn service = connect();
        assertTrue(ServiceVpn.IsRunning && ServiceVpn.isConnected && toggle.isChecked());
        assertEquals(dashboard.getString(R.string.vpnison), shown());
        // The tunnel configuration must route all IPv4 traffic.
        assertTrue(ShadowVpn.config.contains("route 0.0.0.0/0"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Left time starts at 100, so three seconds of looper time leaving 97 means one unit is
        // counted per second, and each new value is also written to preferences.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(97f, ServiceVpn.leftTime, 0);
        assertEquals(97f, (float) SPUtil.getPreferences().get(app, Global.SP_LEFTTIME, 0f), 0);

        toggle.performClick();
        assertFalse(ServiceVpn.IsRunning || ServiceVpn.isConnected);
        assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());
        assertEquals(dashboard.getString(R.string.vpnisoff), shown());
        String cuid = DeviceCuidUtil.getDeviceUuid(app);
        // The reported time reaches the API from another thread, so this polls up to 100 times, 50
        // ms apart (about 5 s), running the looper each time; the assert below fails if 97 never
        // arrived.
        for (int i = 0; i < 100 && ApiFactory.getApi().checkInstall(cuid).toBlocking().single().data != 97; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(97, (int) ApiFactory.getApi().checkInstall(cuid).toBlocking().single().data);
    }

    /**
     * Per-UID counts are supported, so the dashboard reads the totals that ShadowTrafficStats is
     * given.
     */
    @Implements(TrafficStats.class)
    public static class Traffic extends ShadowTrafficStats {
        /**
         * Every uid reports 0, so only the totals that the test sets can change the rates shown.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }

    @Test
    @Config(shadows = Traffic.class)
    public void speedShowsEachWayInItsFieldUntilTheScreenCloses() throws Exception {
        // Both totals start at zero, so the first sample's difference is exactly the amount set
        // next.
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        open(100, "aes-256-cfb");
        connect();
        // Only bytes received: the first sample, a second after connecting, is a download.
        ShadowTrafficStats.setTotalRxBytes(4000);
        TextView download = dashboard.findViewById(R.id.tv_download_speed);
        TextView upload = dashboard.findViewById(R.id.tv_upload_speed);
        // Waits until the upload field has any text, which means the first sample has been
        // written, for at most about 5 s.
        for (int i = 0; i < 100 && upload.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        String shown = download.getText().toString();
        // "0.00" is the text for no traffic, so download must show a nonzero rate while upload
        // stays at 0.00.
        assertNotEquals("0.00", shown);
        assertEquals("0.00", upload.getText().toString());
        // Closed, the screen takes no more samples.
        controller.destroy();
        // A jump this large would change the download text if any sample were still taken.
        ShadowTrafficStats.setTotalRxBytes(400000);
        // Waits in real time for longer than the time before the first sample, then runs anything
        // that was posted, so a timer still running would have updated the field.
        Thread.sleep(2500);
        shadowOf(getMainLooper()).idle();
        assertEquals(shown, download.getText().toString());
    }

    @Test
    public void runningOutStopsAndShowsTheRunOutPopup() {
        // Two units of left time run down to zero in two seconds of looper time.
        open(2, "aes-256-cfb");
        connect();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, ServiceVpn.leftTime, 0);
        assertFalse(ServiceVpn.IsRunning);
        assertEquals(dashboard.getString(R.string.vpnisoff), shown());
        assertPopupThenToggleStartsNothing(R.string.run_out);
    }

    @Test
    public void offlineShowsTheNetworkErrorAndStartsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline when the dashboard opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(100, "aes-256-cfb");
        // Runs the dashboard's posted work so the network error popup gets shown.
        shadowOf(getMainLooper()).idle();
        assertPopupThenToggleStartsNothing(R.string.net_error);
    }

    @Test
    public void unknownMethodStopsWithAToast() {
        // The service cannot start with an unknown cipher, and the toast it shows names the
        // method.
        open(100, "no-such-cipher");
        connect();
        assertFalse(ServiceVpn.IsRunning);
        assertEquals(dashboard.getString(R.string.vpnisoff), shown());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no-such-cipher"));
    }
}
