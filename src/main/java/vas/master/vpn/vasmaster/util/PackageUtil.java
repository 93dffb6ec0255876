package vas.master.vpn.vasmaster.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import vas.master.vpn.vasmaster.App;

public class PackageUtil {

    /**
     * False for a null context, an empty name, or any lookup failure such as the package not being
     * found.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                installed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    public static void goToGooogleStore(Context context) {
        final String name = "https://play.google.com/store/apps/details?id=";
        String url = name + context.getPackageName();
        String mPkgName = "com.android.vending";
        // With the Play Store present, the store's launcher activity is set as the explicit target
        // of the VIEW intent.
        if (isPackageInstalled(context, mPkgName)) {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                PackageManager manager = App.getContext().getPackageManager();
                Intent intent2 = manager.getLaunchIntentForPackage(mPkgName);
                ComponentName cn = intent2.resolveActivity(manager);
                intent1.setClassName(mPkgName, cn.getClassName());
            } catch (Exception e) {
            }
            context.startActivity(intent1);
        } else {
            // Without the store, the same listing URL opens in a browser.
            goToBrowse(context, url);
        }
    }

    public static void goToBrowse(Context context, String url) {
        Intent intent1 = new Intent();
        intent1.setAction("android.intent.action.VIEW");
        Uri uri_1 = Uri.parse(url);
        intent1.setDataAndType(uri_1, "text/html");
        intent1.addCategory("android.intent.category.BROWSABLE");
        // Throws ActivityNotFoundException to the caller when no browsable activity matches.
        context.startActivity(intent1);
    }
}
