/*
 * Opens the dashboard against the stub API, taps each drawer entry and reads the activity intent
 * it started from the shadow activity. Robolectric launches nothing, so tap returns the recorded
 * intent, and the more-apps test builds MoreAppsActivity from that intent by hand. The update test
 * covers both branches: while no store app resolves, the link opens in a browser, and once a
 * launcher activity is registered for the store package, the same tap targets that component.
 */
package vas.master.vpn.vasmaster;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import stub.ApiServer;
import vas.master.vpn.vasmaster.activity.DashBoardActivity;
import vas.master.vpn.vasmaster.activity.MoreAppsActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's share, update and more apps.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The app's store page: the share text must contain it followed by a space, and update must
     * use it exactly.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=vas.master.vpn.vasmaster";
    private ApiServer api;
    private ActivityController<DashBoardActivity> controller;
    private DashBoardActivity dashboard;

    @Before
    public void start() throws Exception {
        api = TestServers.startApi();
        // Opened with no extras, unlike the dashboard in the connect tests.
        controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        dashboard = controller.get();
    }

    @After
    public void stop() {
        // Unregisters the dashboard from ServiceVpn's listeners.
        controller.destroy();
        api.stop();
    }

    /**
     * Clicks the view and pops the next started activity intent; each call takes one intent off
     * the list.
     */
    private Intent tap(int id) {
        dashboard.findViewById(id).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooser() {
        Intent chooser = tap(R.id.linearlayout_drawer_shareapp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent is wrapped in the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK + " "));
        assertEquals(dashboard.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void updateOpensTheStoreWhenInstalledAndTheBrowserOtherwise() {
        Intent browser = tap(R.id.linearlayout_drawer_update);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(STORE_LINK, browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        // No component is set, so the system picks whatever handles the link.
        assertNull(browser.getComponent());

        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        ShadowPackageManager pm = shadowOf(dashboard.getPackageManager());
        // An activity with a main launcher filter in the store package makes the dashboard treat
        // the store as installed.
        pm.addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(store, launcher);
        Intent view = tap(R.id.linearlayout_drawer_update);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STORE_LINK, view.getDataString());
        assertEquals(store, view.getComponent());
    }

    @Test
    public void moreAppsListsTheServersAppsAndOpensTheTappedLink() throws Exception {
        Intent open = tap(R.id.linearlayout_drawer_moreapp);
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, open).setup().get();
        RecyclerView rows = more.findViewById(R.id.recyclerview_moreapp);
        // The rows come from the stub API on another thread; this polls for about 5 s, running 50
        // ms of looper time each round.
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The stub API serves two apps, in this order.
        assertEquals(2, rows.getChildCount());
        assertEquals("Vas Cleaner", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Vas Browser", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());
        rows.getChildAt(1).performClick();
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=vas.master.browser", view.getDataString());
    }
}
