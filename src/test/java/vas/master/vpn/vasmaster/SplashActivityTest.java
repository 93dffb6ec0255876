/*
 * Runs SplashActivity against the stub API, against dead ports, or against a stub that blocks this
 * device's country. The splash gets its settings from the API on an IO thread and then schedules
 * the move to the dashboard. await bridges real time and looper time, and scheduled tells when
 * that next step is queued. When SERVER_BASE fails, the splash retries on SERVER_BASE_IP_ADDRESS,
 * and if that fails too it still opens the dashboard with an empty model. These tests assign the
 * static Global bases, and stopApi stops a stub only when one was started.
 */
package vas.master.vpn.vasmaster;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import razerdp.basepopup.BasePopupWindow;
import stub.ApiServer;
import vas.master.vpn.vasmaster.activity.DashBoardActivity;
import vas.master.vpn.vasmaster.activity.SplashActivity;
import vas.master.vpn.vasmaster.model.UrlVpnModel;
import vas.master.vpn.vasmaster.util.DeviceCuidUtil;
import vas.master.vpn.vasmaster.util.EnyUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Stays null in the test that starts no stub.
     */
    private ApiServer api;

    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }

    /**
     * Runs the main looper until ready, waiting in real time (up to 5 s) for replies from the IO
     * thread to reach it, then runs millis more of its time.
     */
    private static void await(BooleanSupplier ready, long millis) throws InterruptedException {
        // At most 100 rounds of 50 ms each.
        for (int i = 0; i < 100 && !ready.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the splash has its next step (after TIME_OUT) scheduled. */
    private static boolean scheduled() {
        // The next scheduled task time is zero when the main looper has no delayed task queued.
        return !shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero();
    }

    private static Intent started(SplashActivity splash) {
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String deadBase() throws Exception {
        // Port 0 binds a free port, and closing the socket leaves nothing listening there, so
        // requests to this base fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/newapp/";
        }
    }

    @Test
    public void opensDashboardWithTheServersSettingsAfterTimeOut() throws Exception {
        api = TestServers.startApi();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1900 ms after the reply, no activity has started; 100 ms more (2000 in all) opens the
        // dashboard.
        await(SplashActivityTest::scheduled, 1900);
        assertNull(started(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = started(splash);
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        UrlVpnModel model = (UrlVpnModel) next.getSerializableExtra("welTomain");
        assertEquals("ss://aes-256-cfb:stubpass1@127.0.0.1:18388",
                EnyUtil.xorPass(DeviceCuidUtil.getDeviceUuid(splash), model.getSsUrl()));
        assertEquals("America", model.getAddress_name());
        assertEquals(3600, model.getLeft_time());
        assertEquals(1, model.getIs_new_user());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void retriesOnTheIpAddressThenOpensDashboardWithoutData() throws Exception {
        // The API base and the IP base both point at dead ports, so every request fails.
        TestServers.useApi(deadBase());
        Global.SERVER_BASE_IP_ADDRESS = deadBase();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(SplashActivityTest::scheduled, 2000);
        // The two waits cover the failed first attempt and the failed retry; by now no dashboard
        // has started and SERVER_BASE has been switched to the IP base.
        await(SplashActivityTest::scheduled, 2000);
        assertNull(started(splash));
        assertEquals(Global.SERVER_BASE_IP_ADDRESS, Global.SERVER_BASE);
        await(SplashActivityTest::scheduled, 2000);
        // Even after the retry fails, the dashboard opens, with a model that has no ss_url.
        UrlVpnModel model = (UrlVpnModel) started(splash).getSerializableExtra("welTomain");
        assertNull(model.getSsUrl());
    }

    @Test
    public void retryReachesTheServerOnTheIpAddress() throws Exception {
        api = TestServers.startApi();
        // Only the first base is dead, so the retry on the IP base reaches the stub.
        Global.SERVER_BASE = deadBase();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(SplashActivityTest::scheduled, 2000);
        await(SplashActivityTest::scheduled, 2000);
        UrlVpnModel model = (UrlVpnModel) started(splash).getSerializableExtra("welTomain");
        assertEquals("1", model.getServer_id());
    }

    @Test
    public void blockedCountryShowsTheDenyPopupWhoseDismissEndsTheProcess() throws Exception {
        // The stub blocks the country code that this device reports.
        api = TestServers.startApi(DeviceCuidUtil.getCountryCode(RuntimeEnvironment.getApplication()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits for the deny popup instead of a scheduled step.
        await(() -> app.getLatestPopupWindow() != null, 2000);
        View popup = app.getLatestPopupWindow().getContentView();
        assertEquals(splash.getString(R.string.deny_tip), ((TextView) popup.findViewById(R.id.textView)).getText().toString());
        TextView button = popup.findViewById(R.id.textView2);
        assertEquals(splash.getString(R.string.deny_tip_button), button.getText().toString());
        // The button dismisses the popup; its dismiss listener calls System.exit(0), which would
        // end the test JVM, so the test stops at checking that listener is the one set.
        BasePopupWindow common = (BasePopupWindow) shadowOf(button).getOnClickListener();
        assertEquals("DenyDismissListener", common.getOnDismissListener().getClass().getSimpleName());
        // A blocked device never reaches the dashboard.
        assertNull(started(splash));
    }
}
