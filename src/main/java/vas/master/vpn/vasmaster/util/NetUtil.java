/*
 * Checks connectivity and measures latency to the server. isNetworkReachable asks the system for
 * an active network, while isNetworkConnected runs RXPing on an I/O thread and handles its result
 * on the main thread. A missing, negative or over-15000 result goes to isNetworkWrong, which
 * clears Global.isConnected and shows an error popup; any other result sets the flag to true.
 */
package vas.master.vpn.vasmaster.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vas.master.vpn.vasmaster.Global;
import vas.master.vpn.vasmaster.popup.PopUpError;

public class NetUtil {
    public static boolean isChina = true;
    private static final String HongKong = "香港";
    private static final String Macao = "澳门";
    private static final String Taiwan = "台湾";
    private static final String China = "中国";
    public static final String ipUrl = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";

    /**
     * 判断网络是否可用
     *
     * @param context ApplicationContext
     *
     * @return 可用返回true
     */
    public static boolean isNetworkReachable(Context context) {
        // Only reports whether an active network is available; it does not prove that any host can
        // be reached.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    /**
     * 判断网络是否连接网络，出现异常即判断为未连接网络
     *
     * @param context Context
     */
    public static void isNetworkConnected(final Context context) {
        // The blocking ping runs on the io scheduler, and the callbacks run on the main thread
        // because isNetworkWrong may show a popup.
        RXPing(Global.SERVER_BASE_IP).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        isNetworkWrong(context);
                    }

                    @Override
                    public void onNext(Integer result) {
                        // ping returns -1 on failure, so -1 counts as not connected; 20000 is too
                        // slow and also fails, while 120 sets isConnected.
                        if (result > 15000 || result < 0) {
                            isNetworkWrong(context);
                        } else {
                            Global.isConnected = true;
                        }
                    }
                });
    }

    /**
     * Clears the shared flag first, so it is false even if showing the popup fails.
     */
    public static void isNetworkWrong(Context context) {
        Global.isConnected = false;
        try {
            // The cast throws if the context is not an Activity; the catch then falls back to a
            // toast.
            PopUpError popup = new PopUpError((Activity) context);
            popup.showPopupWindow();
        } catch (Exception e) {
            ToastUtil.showLong("Not connected to the Internet");
        }
    }

    /**
     * 使用RxJava异步请求ping
     *
     * @param url 请求地址
     *
     * @return Observable
     */
    public static Observable<Integer> RXPing(final String url) {
        // Each subscription runs a new ping and emits exactly one value before completing.
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> sub) {
                sub.onNext(ping(url));
                sub.onCompleted();
            }
        });
    }

    /**
     * 质询请求，并解析返回值，判断网络延时
     *
     * @param url 请求地址
     *
     * @return 解析后的网络连接的时间，出错返回-1
     */
    public static int ping(final String url) {
        // Ping time is the value returned by ping, or -1 when the process could not be run or
        // read.
        int pingTime;
        String result = null;
        Process p = null;
        try {
            // Sends three echo requests with a 10-second wait limit each, so this call can block
            // for many seconds.
            p = Runtime.getRuntime().exec("ping -c3 -W10 " + url);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            String content;
            // Lines are joined with no separator before ConstUtil.getPING parses the whole output.
            while ((content = bufferedReader.readLine()) != null) {
                stringBuffer.append(content);
            }
            pingTime = ConstUtil.getPING(stringBuffer.toString());
        } catch (IOException e) {
            result = "failed~ IOException";
            pingTime = -1;
        } finally {
            // result is set only on IOException, so a successful run logs null.
            Log.i("TTT", "result = " + result);
            // Ends the process and closes its streams.
            if (p != null) {
                p.destroy();
            }
        }
        return pingTime;
    }

    public static void chooseServer() {
        // Sets the shared base address without any condition.
        Global.SERVER_BASE = "http://api.vpnapp.example:8080/newapp/";
    }
}
