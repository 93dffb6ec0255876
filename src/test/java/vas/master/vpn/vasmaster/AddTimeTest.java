/*
 * Before each test the stub API server starts and ServiceVpn's static time and flags are reset,
 * since statics carry over between tests; after each test the server stops. Round and video tests
 * run the real activities and poll with await, because their timers run on real time and post to
 * the main looper. The panel test drives the paused looper's clock directly. The helpers read
 * state back from views: which overlay shows, how many stars use the lit drawable, and what the
 * server holds.
 */
package vas.master.vpn.vasmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stub.ApiServer;
import vas.master.vpn.vasmaster.activity.AddTimeActivity;
import vas.master.vpn.vasmaster.activity.DashBoardActivity;
import vas.master.vpn.vasmaster.api.ApiFactory;
import vas.master.vpn.vasmaster.interstitialad.AdmobInterstitialAd;
import vas.master.vpn.vasmaster.interstitialad.FacebookInterstitialAd;
import vas.master.vpn.vasmaster.model.AddTimeModel;
import vas.master.vpn.vasmaster.service.ServiceVpn;
import vas.master.vpn.vasmaster.util.DeviceCuidUtil;
import vas.master.vpn.vasmaster.util.EnyUtil;
import vas.master.vpn.vasmaster.util.TimeUtil;
import vas.master.vpn.vasmaster.view.LuckyMonkeyPanelView;

/**
 * Adding time: the lucky panel, AddTimeActivity's rounds and the dashboard's rewarded video,
 * against the stub API server and the ad stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTimeTest {
    /**
     * In the panel's order, so an index found here is the panel's item index.
     */
    private static final int[] ITEMS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8};
    private static final int[] STARS = {R.id.star0, R.id.star1, R.id.star2, R.id.star3, R.id.star4};
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiServer api;

    @Before
    public void reset() throws Exception {
        api = TestServers.startApi();
        // 100 s is the baseline; the failed-grant test expects it unchanged.
        ServiceVpn.leftTime = 100;
        ServiceVpn.setIsRunning(false);
        ServiceVpn.setIsConnect(false);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Lets rx timers and replies reach the main looper, every 50 ms of real time, until done (at most 20 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // On timeout it returns without failing, leaving the next assertion to report it.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // The real sleep lets timer threads fire, and idle then runs whatever they posted to
            // the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The index of the one highlighted item, -1 if none or several are. */
    private static int lit(View panel) {
        int lit = -1;
        for (int i = 0; i < ITEMS.length; i++) {
            if (panel.findViewById(ITEMS[i]).findViewById(R.id.overlay).getVisibility() == View.VISIBLE) {
                // -2 marks a second lit item: only item 3 lit gives 3, and items 3 and 5 both lit
                // give -1.
                lit = lit == -1 ? i : -2;
            }
        }
        return lit < 0 ? -1 : lit;
    }

    /** How many stars the last popup shows lit. */
    private static int litStars() {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int lit = 0;
        for (int id : STARS) {
            // The shadow records each drawable's source resource, so lit stars are told apart by
            // star_light rather than by pixels.
            if (shadowOf(((ImageView) popup.findViewById(id)).getDrawable()).getCreatedFromResId() == R.mipmap.star_light) {
                lit++;
            }
        }
        return lit;
    }

    private int serverLeftTime() {
        // Blocks on the stub server's own record for this device, the value the app's time must
        // end up equal to.
        return ApiFactory.getApi().checkInstall(DeviceCuidUtil.getDeviceUuid(app)).toBlocking().first().data;
    }

    @Test
    public void panelStopsOnTheGivenIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity with the layout leaves the panel driven only by this test.
        activity.setContentView(R.layout.activity_addtime);
        LuckyMonkeyPanelView panel = activity.findViewById(R.id.lucky_monkey_panel_view);
        final List<String> calls = new ArrayList<>();
        panel.setListener(new LuckyMonkeyPanelView.LuckyLisntener() {
            @Override
            public void ButtonChange(int gameState) {
                calls.add("button " + gameState);
            }

            @Override
            public void OnFinish(int result) {
                calls.add("finish " + result);
            }
        });
        panel.startGame();
        // 1250 ms falls between steps posted at multiples of 100, so the next 100 ms holds exactly
        // one step: 4 goes to 5, and 7 to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        int moving = lit(panel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals((moving + 1) % 8, lit(panel));
        // Cleared so that only tryToStop's callbacks are compared.
        calls.clear();
        panel.tryToStop(5);
        // A further second of looper time shows that no step is left to move the highlight off 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, lit(panel));
        assertEquals(LuckyMonkeyPanelView.GAME_UNGET, panel.isGameRunning());
        // 2 is GAME_UNGET, and the finish result is 0.
        assertEquals("[button 2, finish 0]", calls.toString());
    }

    @Test
    public void roundStopsOnTheDrawnIndexAndGrantsTheServersTime() throws Exception {
        AddTimeActivity activity = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
        // The centre item's text view, compared below with the formatted left time.
        final View centre = activity.findViewById(R.id.item_center).findViewById(R.id.txt_prensent);
        activity.findViewById(R.id.bt_start).performClick();
        // The stop shows an ad at once and another a second later: each grants (step 2), and the
        // count-up after the popups ends on the total.
        await(() -> ServiceVpn.leftTime > 100 && text(centre).equals(TimeUtil.getLeftTime(ServiceVpn.leftTime)));
        // The app's time must equal what the stub server now holds for the device.
        assertEquals(serverLeftTime(), (int) ServiceVpn.leftTime);
        // Step 2 answers with the index drawn last and its stars (and grants once more).
        String cuid = DeviceCuidUtil.getDeviceUuid(app);
        Map<String, Object> options = new HashMap<>();
        options.put("cuid", cuid);
        options.put("left_time", 0);
        // Built from the same cuid and the same left_time, 0, as the fields above.
        options.put("secret", EnyUtil.getSecretStr(cuid, 0));
        options.put("step", 2);
        AddTimeModel drawn = ApiFactory.getApi().getLucky(options).toBlocking().first().data;
        // The panel must rest on the drawn index, and the latest popup must light that many stars.
        assertEquals(drawn.getIndex(), lit(activity.luckyMonkeyPanelView));
        assertEquals(drawn.getStars(), litStars());
    }

    /**
     * Runs the first round with the slots that empty() leaves: the stop shows an ad at once and
     * another a second later. Returns the two grants (step 2) it sends.
     */
    private List<String> firstRoundGrants(Runnable empty) throws Exception {
        final List<String> forms = TestServers.startLuckyRecorder();
        AddTimeActivity activity = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
        // Runs after setup and before the click, so the slots are emptied once the activity exists
        // but before the round shows an ad.
        empty.run();
        activity.findViewById(R.id.bt_start).performClick();
        // Waits until exactly two step=2 forms are recorded, the round's two grants.
        await(() -> forms.stream().filter(form -> form.contains("step=2")).count() == 2);
        return forms.stream().filter(form -> form.contains("step=2")).collect(Collectors.toList());
    }

    @Test
    public void eachAdShowsAloneAndAdMobWithoutFacebook() throws Exception {
        // Only the second Facebook and the second AdMob slot are filled: each is shown and grants
        // with its stay.
        List<String> grants = firstRoundGrants(() -> {
            FacebookInterstitialAd.interstitialAd = null;
            AdmobInterstitialAd.mInterstitialAd = null;
        });
        // Each grant carries seconds=, the field the next test finds missing when no ad was shown.
        assertTrue(grants.get(0).contains("seconds=") && grants.get(1).contains("seconds="));
    }

    @Test
    public void aGrantWithNoAdSendsNoStay() throws Exception {
        // Only the first Facebook slot is filled, so the second ad of the round finds none.
        List<String> grants = firstRoundGrants(() -> {
            FacebookInterstitialAd.interstitialAd1 = null;
            AdmobInterstitialAd.mInterstitialAd = null;
            AdmobInterstitialAd.mInterstitialAd1 = null;
        });
        assertTrue(grants.get(0).contains("seconds="));
        // The second grant, with no ad left to show, has no seconds= field.
        assertFalse(grants.get(1).contains("seconds="));
    }

    @Test
    public void watchAdsGrantsTimeThroughTheRewardedVideo() throws Exception {
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        DashBoardActivity dashboard = controller.get();
        final View shown = dashboard.findViewById(R.id.tv_display_time);
        // Facebook slot 2 filled on creation, and its listener adds two hours to the server's time.
        await(() -> text(shown).equals(TimeUtil.getLeftTime(3600 + 7200)));
        // Both the shown text and ServiceVpn's static must reach the same 10800 s.
        assertEquals(3600 + 7200, (int) ServiceVpn.leftTime);
        dashboard.findViewById(R.id.linearlayout_watch_ads_time).performClick();
        // The reward grants on top of 6600 s more, and the count-up after the popup ends on it.
        await(() -> ServiceVpn.leftTime > 3600 + 7200 + 6600 && text(shown).equals(TimeUtil.getLeftTime(ServiceVpn.leftTime)));
        // The video's grant must leave the app agreeing with the server.
        assertEquals(serverLeftTime(), (int) ServiceVpn.leftTime);
        // Closed, it is no longer told of later tests' connections.
        controller.destroy();
    }

    @Test
    public void failedGrantLetsANewRoundStart() throws Exception {
        AddTimeActivity activity = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
        final LuckyMonkeyPanelView panel = activity.luckyMonkeyPanelView;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Port 0 picks a free port, and the socket closes before use, so nothing listens there
            // and every API call fails to connect.
            TestServers.useApi("http://127.0.0.1:" + socket.getLocalPort() + "/newapp/");
        }
        View start = activity.findViewById(R.id.bt_start);
        start.performClick();
        // First the round must leave running, then settle back to stopping once the grant fails.
        await(() -> panel.isGameRunning() != LuckyMonkeyPanelView.GAME_RUNNING);
        await(() -> panel.isGameRunning() == LuckyMonkeyPanelView.GAME_STOPPING);
        // Lets the stop's own one-second step pass too, so it can't end the next round.
        final long later = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > later);
        // The failed grant added nothing to the 100 s baseline.
        assertEquals(100, (int) ServiceVpn.leftTime);
        start.performClick();
        // The click must set running at once, with no looper run in between.
        assertEquals(LuckyMonkeyPanelView.GAME_RUNNING, panel.isGameRunning());
        // Step 1 fails too, so the new round stops on item 0.
        await(() -> panel.isGameRunning() != LuckyMonkeyPanelView.GAME_RUNNING);
        assertEquals(0, lit(panel));
    }
}
