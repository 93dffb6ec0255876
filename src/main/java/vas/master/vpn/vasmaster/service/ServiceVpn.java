/*
 * Runs the VPN session and keeps its state in static fields that the UI reads and sets.
 * onStartCommand parses ProxyUrl, starts TcpProxyServer, establishes the interface and hands it to
 * PacketRouter with the proxy's port, then starts the notification and the one-second countdown.
 * Every failure path and the countdown reaching zero go through stop(), which tears down the same
 * pieces and tells the listeners. setIsRunning(false) and onRevoke are the outside ways to stop.
 */
package vas.master.vpn.vasmaster.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

import vas.master.vpn.vasmaster.App;
import vas.master.vpn.vasmaster.Global;
import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.notification.NotificationSpeed;
import vas.master.vpn.vasmaster.proxy.ProxyConfig;
import vas.master.vpn.vasmaster.proxy.TcpProxyServer;
import vas.master.vpn.vasmaster.util.SPUtil;

/**
 * The VPN: started with startService, it takes ProxyUrl as the server, starts the local TCP
 * proxy and establishes the interface whose packets go to it; while connected, each second
 * takes one off the left time, and at zero it stops. Listeners are told on the main thread.
 */
public class ServiceVpn extends VpnService {
    /**
     * Seconds of service remaining, counted down by tick; setLeftTime also persists it.
     */
    public static float leftTime;
    public static boolean IsRunning = false;
    public static boolean isConnected = false;
    public static boolean isInited = false;
    /**
     * Read only when the service starts; a change made while the service runs takes effect on the
     * next start.
     */
    public static String ProxyUrl = "";
    /**
     * The running service, which protects the proxy's own sockets from the VPN.
     */
    public static ServiceVpn Instance;

    /**
     * Copy-on-write, so a listener may be added or removed while a notification loop is iterating,
     * without ConcurrentModificationException.
     */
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
        // Saved on every change, including each tick, so the stored value trails the field by at
        // most one second.
        SPUtil.getPreferences().put(App.getContext(), Global.SP_LEFTTIME, time);
    }

    /**
     * False stops the VPN.
     */
    public static void setIsRunning(boolean isRunning) {
        // Setting true only changes the flag; a session starts only through onStartCommand.
        IsRunning = isRunning;
        if (!isRunning && Instance != null) {
            Instance.stop();
        }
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

    /**
     * Main-thread handler, so ticks and their listener calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ParcelFileDescriptor vpnInterface;
    private TcpProxyServer proxyServer;
    private PacketRouter packetRouter;
    /**
     * The uptime at which the next tick is due; each tick adds exactly 1000 to it.
     */
    private long nextTick;

    /**
     * Runs on a fixed one-second grid, so the time taken by each run does not add up.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Clamped at zero, so 0.5 seconds left becomes 0 rather than −0.5.
            setLeftTime(Math.max(0, leftTime - 1));
            for (onStatusChangedListener listener : listeners) {
                listener.onTimeChange(leftTime);
            }
            if (leftTime > 0) {
                // Scheduling from nextTick instead of "now" keeps the ticks on the grid even when
                // a run is late.
                handler.postAtTime(this, nextTick += 1000);
            } else {
                // Goes through stop(), which also removes any pending tick.
                setIsRunning(false);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request while a session is running is ignored.
        if (Instance != null) {
            return START_NOT_STICKY;
        }
        // Set before setProxyUrl, so the stop() on failure can clear it again.
        Instance = this;
        try {
            ProxyConfig.Instance.setProxyUrl(ProxyUrl);
        } catch (Exception e) {
            // A bad URL is reported through onToast with the exception's message, and nothing else
            // is started.
            for (onStatusChangedListener listener : listeners) {
                listener.onToast(e.getMessage());
            }
            stop();
            return START_NOT_STICKY;
        }
        try {
            // Started before the interface because PacketRouter needs its port.
            proxyServer = new TcpProxyServer();
            Builder builder = new Builder().addAddress("10.8.0.2", 32).addRoute("0.0.0.0", 0)
                    .addDnsServer("8.8.8.8").setSession(getString(R.string.app_name));
            // setBlocking exists only from Android 10; on older versions reads may return 0, which
            // PacketRouter handles by sleeping.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setBlocking(true);
            }
            // establish() returns null if the app is not prepared as a VPN. PacketRouter's
            // constructor then throws, and the catch below stops the service.
            vpnInterface = builder.establish();
            packetRouter = new PacketRouter(this, vpnInterface, proxyServer.port);
        } catch (Exception e) {
            log("VPN failed: " + e);
            stop();
            return START_NOT_STICKY;
        }
        // Set only after everything is up, so the UI never sees a half-started session as running.
        IsRunning = true;
        isConnected = true;
        NotificationSpeed notification = NotificationSpeed.getInstance();
        notification.setOnNetworkSpeedListener(new NotificationSpeed.OnNetworkSpeedListener() {
            @Override
            public void onNetworkSpeed(String speed) {
                for (onStatusChangedListener listener : listeners) {
                    listener.onNetworkSpeed(speed);
                }
            }
        });
        notification.showNotification(this);
        notification.startShowNetSpeed();
        // getDefaultTunnelConfig ignores its argument, so null is passed only to read the
        // configured server address.
        log("connected to " + ProxyConfig.Instance.getDefaultTunnelConfig(null).ServerAddress);
        for (onStatusChangedListener listener : listeners) {
            listener.onStatusChanged("connected");
        }
        // The first tick is due one second after connecting.
        handler.postAtTime(tick, nextTick = SystemClock.uptimeMillis() + 1000);
        return START_NOT_STICKY;
    }

    /**
     * Closes the interface and the proxy, clears the flags and tells the listeners.
     */
    private void stop() {
        // Removed first so that no tick runs during or after the teardown.
        handler.removeCallbacks(tick);
        // Cleared so the next onStartCommand is not ignored.
        Instance = null;
        if (packetRouter != null) {
            // The router's channel is closed before the interface it reads from.
            packetRouter.stop();
        }
        try {
            if (vpnInterface != null) {
                vpnInterface.close();
            }
        } catch (Exception e) {
        }
        // Each piece is checked for null because stop() also runs after a start that failed
        // partway.
        if (proxyServer != null) {
            proxyServer.stop();
        }
        NotificationSpeed.getInstance().cancelNotification();
        IsRunning = false;
        isConnected = false;
        log("disconnected");
        for (onStatusChangedListener listener : listeners) {
            listener.onStatusChanged("disconnected");
            listener.OnDisconect();
        }
        // Ends the service itself; the static state has already been reset above.
        stopSelf();
    }

    @Override
    public void onRevoke() {
        // Called by the system when the VPN permission is taken away; the session is torn down the
        // same way as a manual stop.
        setIsRunning(false);
    }

    /**
     * Log lines go only to the listeners; nothing is written when none is registered.
     */
    private static void log(String line) {
        for (onStatusChangedListener listener : listeners) {
            listener.onLogReceived(line);
        }
    }
}
