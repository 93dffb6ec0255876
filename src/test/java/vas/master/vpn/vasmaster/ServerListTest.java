/*
 * Covers picking a server. The dashboard's server row starts CountryServerListActivity for a
 * result, and the test builds that list by hand, taps a row and passes the list's result back
 * through receiveResult. It then checks what the dashboard saved, showed and put in
 * ServiceVpn.ProxyUrl. ProxyUrl and DashBoardActivity.isRestart are static, so start resets them
 * and stop clears IsRunning. Two tests go around the stub list: one binds the adapter directly to
 * check a recycled row's highlight, and the other swaps in a one-row adapter for a server that has
 * no id.
 */
package vas.master.vpn.vasmaster;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stub.ApiServer;
import vas.master.vpn.vasmaster.activity.CountryServerListActivity;
import vas.master.vpn.vasmaster.activity.DashBoardActivity;
import vas.master.vpn.vasmaster.adapter.CountryServerListAdapter;
import vas.master.vpn.vasmaster.model.BeanModel;
import vas.master.vpn.vasmaster.proxy.ProxyConfig;
import vas.master.vpn.vasmaster.service.ServiceVpn;
import vas.master.vpn.vasmaster.util.SPUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a server from the dashboard's server row.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * The url of the second stub server; after a restart, its port 18389 is checked against the
     * tunnel config.
     */
    private static final String JAPAN = "ss://aes-128-cfb:stubpass2@127.0.0.1:18389";
    private ApiServer api;
    private ActivityController<DashBoardActivity> controller;
    private DashBoardActivity dashboard;

    @Before
    public void start() throws Exception {
        api = TestServers.startApi();
        // Cleared so that a value left by an earlier test cannot satisfy the ProxyUrl assertions.
        ServiceVpn.ProxyUrl = "";
        DashBoardActivity.isRestart = false;
        controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        dashboard = controller.get();
    }

    @After
    public void stop() {
        // Unregisters the dashboard from ServiceVpn's listeners.
        controller.destroy();
        ServiceVpn.setIsRunning(false);
        api.stop();
    }

    /**
     * Opens the list from the server row and waits for its rows (or, given a server, lists only
     * that one), then taps the row and hands the result back to the dashboard.
     */
    private void choose(int row, BeanModel.DetailVpn server) throws Exception {
        dashboard.findViewById(R.id.relativelayout_connect_server).performClick();
        ShadowActivity.IntentForResult open = shadowOf(dashboard).getNextStartedActivityForResult();
        // The server row must ask for the result with request code 0.
        assertEquals(0, open.requestCode);
        CountryServerListActivity list = Robolectric.buildActivity(CountryServerListActivity.class, open.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview_server);
        // Waits up to about 5 s for the list from the stub API to be laid out.
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (server != null) {
            // Replaces the loaded rows with only the given server, then runs the looper so that
            // its row is laid out before the tap.
            rows.setAdapter(new CountryServerListAdapter(list, R.layout.item_country_server, Collections.singletonList(server)));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        rows.getChildAt(row).performClick();
        // A tap finishes the list, so its result code and intent are final when they are read
        // below.
        assertTrue(list.isFinishing());
        // Delivers the list's result to the dashboard's onActivityResult along with the original
        // intent.
        shadowOf(dashboard).receiveResult(open.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void theSecondServerIsSavedShownAndUsed() throws Exception {
        choose(1, null);
        // "2" is the server_id of the second row.
        assertEquals("2", SPUtil.getPreferences().get(dashboard, "default_serverid", ""));
        assertEquals("Japan", ((TextView) dashboard.findViewById(R.id.tv_item_address)).getText().toString());
        assertEquals(JAPAN, ServiceVpn.ProxyUrl);
        // No service was running, so the change does not flag a restart.
        assertFalse(DashBoardActivity.isRestart);
    }

    @Test
    public void aChangeWhileConnectedRestartsTheServiceOnTheNewUrl() throws Exception {
        ServiceVpn.ProxyUrl = "ss://aes-256-cfb:stubpass1@127.0.0.1:18388";
        // Connects on the first server's url before the change.
        Robolectric.buildService(ServiceVpn.class).create().startCommand(0, 1);
        assertTrue(ServiceVpn.isConnected);
        choose(1, null);
        // The change stopped the service, whose OnDisconect started it again.
        assertFalse(ServiceVpn.IsRunning);
        assertFalse(DashBoardActivity.isRestart);
        // The restarted service is recorded on the application; building it here with start id 2
        // stands in for the system running it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ServiceVpn.class, started).create().startCommand(0, 2);
        assertTrue(ServiceVpn.isConnected);
        // Port 18389 shows that the new tunnel uses the second server's url.
        assertEquals(18389, ProxyConfig.Instance.getDefaultTunnelConfig(null).ServerAddress.getPort());
    }

    @Test
    public void aRowRecycledForAnotherServerLosesTheHighlight() {
        // Server 1 is the saved choice, so binding position 0 highlights that row.
        SPUtil.getPreferences().put(dashboard, "default_serverid", "1");
        Gson gson = new Gson();
        CountryServerListAdapter adapter = new CountryServerListAdapter(dashboard, R.layout.item_country_server, Arrays.asList(
                gson.fromJson("{\"server_id\":\"1\",\"address_name\":\"America\",\"country\":\"2\"}", BeanModel.DetailVpn.class),
                gson.fromJson("{\"server_id\":\"2\",\"address_name\":\"Japan\",\"country\":\"4\"}", BeanModel.DetailVpn.class)));
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(dashboard), 0);
        adapter.onBindViewHolder(row, 0);
        // Binding the same holder to server 2, as a recycled row would be, must set the text
        // colour back to white.
        adapter.onBindViewHolder(row, 1);
        assertEquals(Color.WHITE, ((TextView) row.getView(R.id.tv_item_address)).getCurrentTextColor());
    }

    @Test
    public void aServerWithoutAnIdLeavesTheSavedOne() throws Exception {
        SPUtil.getPreferences().put(dashboard, "default_serverid", "3");
        // The JSON has no server_id, so the saved "3" must stay, although the row's name is still
        // shown.
        BeanModel.DetailVpn noId = new Gson().fromJson("{\"address_name\":\"Nowhere\",\"country\":\"4\",\"ss_url\":\"\"}", BeanModel.DetailVpn.class);
        choose(0, noId);
        assertEquals("3", SPUtil.getPreferences().get(dashboard, "default_serverid", ""));
        assertEquals("Nowhere", ((TextView) dashboard.findViewById(R.id.tv_item_address)).getText().toString());
    }
}
