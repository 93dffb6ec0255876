/*
 * Shows a foreground notification for a service and, every two seconds while the screen is on,
 * rewrites its text with the current download and upload rate. A Timer thread samples TrafficStats
 * and posts the formatted string to a main-looper Handler. That Handler updates the notification
 * and passes the same string to an optional listener. The one shared instance keeps the last
 * sample, the builder and the service between calls, so cancelNotification stops the timer, clears
 * queued updates and releases the foreground state.
 */
package vas.master.vpn.vasmaster.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import vas.master.vpn.vasmaster.App;
import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.activity.DashBoardActivity;

/**
 * 用于显示实时网速的通知栏
 * 1、调用:{@link #showNotification(Service) showNotification(Service service)} 显示前台通知
 * 2、调用:{@link #startShowNetSpeed() startShowNetSpeed()} 开始定时更新网速
 * 3、取消通知调用:{@link #cancelNotification() cancelNotification}
 */
public class NotificationSpeed {

    private static final String TAG = NotificationSpeed.class.getSimpleName();

    /**
     * Field initializers run before the constructor body, so the context is already set when the
     * constructor looks up the system services.
     */
    private Context mContext = App.getContext();

    /**
     * The timer thread only builds the text; this main-looper Handler does the notification update
     * and the listener callback on the main thread. Returning false lets Handler's own
     * handleMessage run as well.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateNotification(String.valueOf(msg.obj));
            if (mOnNetworkSpeedListener != null) {
                mOnNetworkSpeedListener.onNetworkSpeed(String.valueOf(msg.obj));
            }
            return false;
        }
    });

    private Timer mTimer;

    /**
     * Baseline of the previous sample: wall-clock milliseconds and cumulative kilobytes, replaced
     * on every measured tick.
     */
    private long mLastTimeStamp = 0;
    private long mLastTotalRxBytes = 0;
    private long mLastTotalTxBytes = 0;

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private static NotificationSpeed instance;
    public static final int ID_SPEED = 1;

    private PowerManager mPowerManager;

    private NotificationSpeed() {
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from each constructing one.
     */
    public static NotificationSpeed getInstance() {
        if (instance == null) {
            synchronized (NotificationSpeed.class) {
                if (instance == null) {
                    instance = new NotificationSpeed();
                }
            }
        }
        return instance;
    }

    /**
     * 延迟一秒后每两秒获取一次网速，仅在屏幕亮着时更新
     */
    public void startShowNetSpeed() {
        // Resets the baseline to now, so the first tick one second later measures about one second
        // of traffic rather than everything since boot.
        mLastTotalRxBytes = getTotalRxBytes();
        mLastTotalTxBytes = getTotalTxBytes();
        mLastTimeStamp = System.currentTimeMillis();
        // A restart cancels the earlier timer so that two timers never sample and post at the same
        // time.
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new Timer("Timer-" + getClass().getSimpleName() + System.currentTimeMillis());
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Below API 20 isScreenOn is used and isInteractive from then on. A skipped tick
                // leaves the baseline untouched, so the first tick after the screen comes back
                // averages over the whole time it was off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ?
                        mPowerManager.isScreenOn() : mPowerManager.isInteractive()) {
                    showNetSpeed();
                }
            }
        }, 1000, 2 * 1000);
    }

    private long getTotalRxBytes() {
        // Returns 0 when the per-uid receive counter is unsupported; otherwise returns the
        // device-wide received bytes divided by 1024, as whole kilobytes.
        return TrafficStats.getUidRxBytes(mContext.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    private long getTotalTxBytes() {
        // Same rule for sent bytes: 0 if the per-uid counter is unsupported, else device-wide
        // transmitted kilobytes.
        return TrafficStats.getUidTxBytes(mContext.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalTxBytes() / 1024);
    }

    /**
     * Two decimal places and at least one integer digit, so 0.5 prints as "0.50" and 100 as
     * "100.00".
     */
    private DecimalFormat speedFormat = new DecimalFormat("######0.00");

    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTotalTxBytes = getTotalTxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Kilobyte delta times 1000 over the elapsed milliseconds gives KB/s; for example, 200 KB
        // in 2000 ms gives 200 * 1000 / 2000 = 100.00.
        float speedRxBytes = (float) (nowTotalRxBytes - mLastTotalRxBytes) * 1000 / (nowTimeStamp - mLastTimeStamp);
        float speedTxBytes = (float) (nowTotalTxBytes - mLastTotalTxBytes) * 1000 / (nowTimeStamp - mLastTimeStamp);
        mLastTimeStamp = nowTimeStamp;
        mLastTotalRxBytes = nowTotalRxBytes;
        mLastTotalTxBytes = nowTotalTxBytes;

        Message message = mHandler.obtainMessage();
        message.what = ID_SPEED;
        message.obj = "Download:" + speedFormat.format(speedRxBytes) + "KB/s Upload:" + speedFormat.format(speedTxBytes) + "KB/s";// 速度的单位是KB/s
        mHandler.sendMessage(message);
    }

    private Service mService;

    /**
     * 显示通知栏
     *
     * @param service service
     */
    public void showNotification(Service service) {
        if (service == null) {
            return;
        }
        // The service is kept so that cancelNotification can call stopForeground on it later.
        mService = service;
        mBuilder = new NotificationCompat.Builder(App.getContext())
                .setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(false)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText("CONNECTED")
                .setContentIntent(PendingIntent.getActivity(App.getContext(),0, new Intent(App.getContext(), DashBoardActivity.class),PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = mBuilder.build();
        mNotifyManager.notify(ID_SPEED, notification);
        // Posting and promoting use the same ID_SPEED, so later updates through the manager
        // replace this foreground notification.
        mService.startForeground(ID_SPEED, notification);
    }

    /**
     * 更新通知
     *
     * @param msg 需要更新的文字
     */
    private void updateNotification(String msg) {
        // Does nothing before showNotification has made a builder or after cancelNotification has
        // cleared it.
        if (mBuilder != null && mNotifyManager != null) {
            mBuilder.setContentText(msg);
            mNotifyManager.notify(ID_SPEED, mBuilder.build());
        }
    }

    /**
     * 关闭通知
     */
    public void cancelNotification() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            // Drops speed messages that are already queued, so a late update cannot overwrite the
            // "DISCONNECT" text set below.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBuilder != null && mNotifyManager != null) {
            try {
                // Auto-cancel lets a tap on the final "DISCONNECT" notification dismiss it.
                mBuilder.setContentText("DISCONNECT").setAutoCancel(true);
                mNotifyManager.notify(ID_SPEED, mBuilder.build());
                if (mService != null) {
                    // The notification is kept, so the "DISCONNECT" text above stays shown.
                    mService.stopForeground(false);
                    mService = null;
                }
                // Clearing the builder makes updateNotification a no-op until showNotification
                // builds a new one.
                mBuilder = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on the main thread with the same text that was put into the notification.
     */
    private OnNetworkSpeedListener mOnNetworkSpeedListener;

    public void setOnNetworkSpeedListener(OnNetworkSpeedListener onNetworkSpeedListener) {
        this.mOnNetworkSpeedListener = onNetworkSpeedListener;
    }

    public interface OnNetworkSpeedListener {
        /**
         * 实时网速回调
         *
         * @param speed 如:Download:111.11KB/s Upload:22.22KB/s
         */
        void onNetworkSpeed(String speed);
    }

}
