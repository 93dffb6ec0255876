/*
 * Opens this app's store page. goToGooogleStore checks whether the store app is installed with
 * isPackageInstalled; if it is, it sends a view intent aimed at the store's launcher activity, and
 * if not it passes the same page address to goToBrowse.
 */
package vas.master.vpn.vasmaster.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import vas.master.vpn.vasmaster.App;

public class PackageUtil {

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        // A null context or an empty name gives false without asking the package manager.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws when the package is missing; the catch leaves installed false.
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                installed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    public static void goToGooogleStore(Context context) {
        final String urlPrefix = "https://play.google.com/store/apps/details?id=";
        String url = urlPrefix + context.getPackageName();
        String storePackage = "com.android.vending";
        if (isPackageInstalled(context, storePackage)) {
            // The details address is built from this app's own package name.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                PackageManager manager = App.getContext().getPackageManager();
                // If the store has no launch intent, the null dereference is caught, and the
                // intent is sent without a fixed class so the system resolves it.
                Intent launchIntent = manager.getLaunchIntentForPackage(storePackage);
                ComponentName cn = launchIntent.resolveActivity(manager);
                intent.setClassName(storePackage, cn.getClassName());
            } catch (Exception e) {
            }
            context.startActivity(intent);
        } else {
            goToBrowse(context, url);
        }
    }

    public static void goToBrowse(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        // Data and type are set together with a text/html type and the BROWSABLE category, so
        // browsers match the intent; no handler check is made before starting it.
        intent.setDataAndType(uri, "text/html");
        intent.addCategory("android.intent.category.BROWSABLE");
        context.startActivity(intent);
    }
}
