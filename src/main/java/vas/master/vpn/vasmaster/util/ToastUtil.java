/*
 * Shows short or long toasts through the application context, from a string resource id or a
 * literal message, so callers need no Context of their own.
 */
package vas.master.vpn.vasmaster.util;

import android.widget.Toast;

import vas.master.vpn.vasmaster.App;

public class ToastUtil {

    public static void showShort(int resId) {
        Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Toast.makeText(App.getContext(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showLong(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
