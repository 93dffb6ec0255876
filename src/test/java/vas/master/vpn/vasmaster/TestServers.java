package vas.master.vpn.vasmaster;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stub.ApiServer;
import vas.master.vpn.vasmaster.api.ApiFactory;

/**
 * Starts the servers the tests (and the start) talk to, all on 127.0.0.1.
 */
public class TestServers {

    /**
     * Gives the device an ANDROID_ID, starts the stub API server on a free port and points
     * Global and ApiFactory at it. Stop it with ApiServer.stop().
     */
    public static ApiServer startApi(String... blockedCountries) throws IOException {
        ApiServer api = new ApiServer(0, blockedCountries);
        useApi("http://127.0.0.1:" + api.getPort() + "/newapp/");
        return api;
    }

    /** Points Global at the API server under base (http://host:port/newapp/). */
    public static void useApi(String base) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        Global.SERVER_BASE = base;
        Global.SERVER_BASE_IP_ADDRESS = base;
        Global.SERVER_BASE_IP = android.net.Uri.parse(base).getHost();
        ApiFactory.reset();
    }
}
