package vas.master.vpn.vasmaster.service;

import android.net.VpnService;

import java.util.concurrent.CopyOnWriteArrayList;

import vas.master.vpn.vasmaster.App;
import vas.master.vpn.vasmaster.Global;
import vas.master.vpn.vasmaster.util.SPUtil;

/**
 * The VPN: its static state and the listeners told of it.
 * TODO(vpn-core): the service itself (issue 4) and its data path (issue 5).
 */
public class ServiceVpn extends VpnService {
    public static float leftTime;
    public static boolean IsRunning = false;
    public static boolean isConnected = false;
    public static boolean isInited = false;
    public static String ProxyUrl = "";

    private static final CopyOnWriteArrayList<onStatusChangedListener> listeners = new CopyOnWriteArrayList<>();

    public interface onStatusChangedListener {
        void onStatusChanged(String status);

        void onLogReceived(String logString);

        void onToast(String logString);

        void onTimeChange(float time);

        void OnDisconect();

        void onNetworkSpeed(String msg);
    }

    public static float getLeftTime() {
        return leftTime;
    }

    /**
     * Sets and saves the left time in seconds.
     */
    public static void setLeftTime(float time) {
        leftTime = time;
        SPUtil.getPreferences().put(App.getContext(), Global.SP_LEFTTIME, time);
    }

    public static void setIsRunning(boolean isRunning) {
        IsRunning = isRunning;
    }

    public static void setIsConnect(boolean connected) {
        isConnected = connected;
    }

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        listeners.remove(listener);
    }
}
