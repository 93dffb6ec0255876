/*
 * Common base for the API subscribers: it logs every failed request, and subclasses supply only
 * onNext and onCompleted.
 */
package vas.master.vpn.vasmaster.api;

import android.util.Log;

import rx.Subscriber;
import vas.master.vpn.vasmaster.util.FileUtil;

/**
 * The API calls' subscriber: failures are logged here, and callers chain to it with super.
 */
public abstract class UnifySubscriber<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        Log.e("UnifySubscriber", "request failed", e);
        // Also appended to the app's connection log file, so failures remain visible after logcat
        // is gone.
        FileUtil.writeLogConnectContent("request failed: " + e);
    }
}
