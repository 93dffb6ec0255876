/*
 * Builds a device identifier that is persisted in preferences, and reads locale and carrier codes.
 * getDeviceUuid caches its value under "uuid". On first use generateID supplies that value, either
 * reusing its own "device_id" entry or deriving a UUID from the Android ID, the telephony device
 * id, or randomness.
 */
package vas.master.vpn.vasmaster.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceCuidUtil {
    /**
     * Process-wide cache filled once by generateID; after that, preferences are not read again for
     * the id in this process.
     */
    protected static UUID uuid = null;
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";


    public static String getDeviceUuid(Context mContext) {
        //生成 UUID
        String uuidStr = (String) SPUtil.getPreferences().get(mContext,"uuid","install");
        // "install" is the default returned when no "uuid" entry exists, so it marks first use and
        // triggers generation.
        if("install".equals(uuidStr)){
            uuidStr = generateID(mContext).toString();
            SPUtil.getPreferences().put(mContext,"uuid",uuidStr);
        }
        return uuidStr;
    }

    public static UUID  generateID(Context mContext) {
        // Double-checked lock: the outer test skips locking once the value is set, and the inner
        // test stops two threads that both saw null from generating twice.
        if (uuid == null) {
            synchronized (DeviceCuidUtil.class) {
                if (uuid == null) {
                    final String id = (String) SPUtil.getPreferences().get(mContext,PREFS_DEVICE_ID,null);
                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            if (!"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes is deterministic, so the same Android ID
                                // always yields the same UUID, even after preferences are cleared.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                // Reading the telephony device id requires READ_PHONE_STATE;
                                // without it, or if that id is null, a random UUID is used, which
                                // changes if preferences are lost.
                                int result = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE);
                                if (result == PackageManager.PERMISSION_GRANTED) {
                                   final String deviceId = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                   uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                                } else {
                                   uuid = UUID.randomUUID();
                                }
                            }
                            SPUtil.getPreferences().put(mContext,PREFS_DEVICE_ID,uuid.toString());
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
        return uuid;
    }

    public static String getCountryCode(Context mContext) {
        Resources resources = mContext.getResources();
        return resources.getConfiguration().locale.getCountry();
    }
    public static String getNetMcc(Context mContext) {
        String strNetMcc = "";
        try {
                TelephonyManager telephonyManager = (TelephonyManager)
                        mContext.getSystemService(Context.TELEPHONY_SERVICE);
                strNetMcc = telephonyManager.getNetworkOperator(); // 获取网络运营商 MCC等
                // Operator strings start with the three-digit MCC, so "46000" becomes "460";
                // shorter values are returned unchanged, and any exception leaves the empty
                // default.
                if(strNetMcc != null && !strNetMcc.isEmpty())
                    if( strNetMcc.length() >= 3)
                        strNetMcc = strNetMcc.substring(0, 3);
            } catch (Exception e) {
        }
        return strNetMcc;
    }

    public static String getSimMcc(Context mContext) {
        String strSimMcc = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    mContext.getSystemService(Context.TELEPHONY_SERVICE);
            strSimMcc = telephonyManager.getSimOperator(); // 获取SIM Card 运营商相关信息
            if(strSimMcc != null && !strSimMcc.isEmpty())
                if( strSimMcc.length() >= 3)
                    strSimMcc = strSimMcc.substring(0, 3);
        } catch (Exception e) {
        }
        return strSimMcc;
    }
}
