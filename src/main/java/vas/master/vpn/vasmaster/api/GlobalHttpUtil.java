/*
 * Wraps every ApiService call so that the request runs on the IO scheduler and results arrive on
 * the Android main thread, where views may be touched. Most methods build the form fields from
 * DeviceCuidUtil and return a cold Observable for the caller to subscribe to. reduceTimeVoid is
 * the exception: it subscribes itself, so the report is sent at once and any failure only reaches
 * UnifySubscriber's log.
 */
package vas.master.vpn.vasmaster.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import vas.master.vpn.vasmaster.App;
import vas.master.vpn.vasmaster.http.BaseAppResponse;
import vas.master.vpn.vasmaster.model.AddTimeModel;
import vas.master.vpn.vasmaster.model.BeanModel;
import vas.master.vpn.vasmaster.model.MoreAppModel;
import vas.master.vpn.vasmaster.model.UrlVpnModel;
import vas.master.vpn.vasmaster.service.ServiceVpn;
import vas.master.vpn.vasmaster.util.DeviceCuidUtil;
import vas.master.vpn.vasmaster.util.EnyUtil;

/**
 * The API calls; every Observable works on the IO scheduler and delivers on the main thread.
 */
public class GlobalHttpUtil {

    private static <T> Observable<T> onMain(Observable<T> observable) {
        // subscribeOn moves the network work off the calling thread; observeOn then delivers
        // onNext and onError on the main thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The VPN settings for this device, sent with its cuid, country and network and SIM MCC.
     */
    public static Observable<BaseAppResponse<UrlVpnModel>> getSSUrl(Activity activity) {
        Map<String, Object> options = new HashMap<>();
        // The activity is only a source of device data; each of these four values is read when the
        // call is built, not when it is subscribed.
        options.put("cuid", DeviceCuidUtil.getDeviceUuid(activity));
        options.put("country", DeviceCuidUtil.getCountryCode(activity));
        options.put("net_mcc", DeviceCuidUtil.getNetMcc(activity));
        options.put("sim_mcc", DeviceCuidUtil.getSimMcc(activity));
        return onMain(ApiFactory.getApi().getSSUrl(options));
    }

    /**
     * The left time, in seconds, that the server holds for this device.
     */
    public static Observable<BaseAppResponse<Integer>> checkInstall() {
        // Uses App.getContext() so it can be called without a Context; that requires App.onCreate
        // to have run first.
        return onMain(ApiFactory.getApi().checkInstall(DeviceCuidUtil.getDeviceUuid(App.getContext())));
    }

    /**
     * Step 1 draws a panel index, step 2 grants the time of the last drawn one.
     */
    public static Observable<BaseAppResponse<AddTimeModel>> getLucky(Map<String, Object> options) {
        return onMain(ApiFactory.getApi().getLucky(options));
    }

    /**
     * Reports the current left time to the server.
     */
    public static void reduceTimeVoid(Context context) {
        String cuid = DeviceCuidUtil.getDeviceUuid(context);
        // The float left time is truncated toward zero, so 59.7 seconds is sent as 59.
        int leftTime = (int) ServiceVpn.getLeftTime();
        Map<String, Object> options = new HashMap<>();
        options.put("cuid", cuid);
        options.put("left_time", leftTime);
        // The secret is derived from the same cuid and truncated left time that are sent beside
        // it, so the two fields match.
        options.put("secret", EnyUtil.getSecretStr(cuid, leftTime));
        // Subscribing here sends the request immediately; a failure is only logged by
        // UnifySubscriber.onError and nothing is retried.
        onMain(ApiFactory.getApi().reduceTime(options)).subscribe(new UnifySubscriber<BaseAppResponse<Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(BaseAppResponse<Object> response) {
            }
        });
    }

    public static Observable<BaseAppResponse<List<BeanModel.DetailVpn>>> getServerList(Context context) {
        return onMain(ApiFactory.getApi().getServerList(DeviceCuidUtil.getDeviceUuid(context)));
    }

    public static Observable<BaseAppResponse<ArrayList<MoreAppModel>>> getMoreApps(Context context) {
        return onMain(ApiFactory.getApi().getMoreApps(DeviceCuidUtil.getDeviceUuid(context)));
    }
}
