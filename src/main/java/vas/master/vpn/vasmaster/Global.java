/*
 * Collects values shared across the app: fixed key strings, an intent key, server addresses, error
 * labels and one mutable flag.
 */
package vas.master.vpn.vasmaster;

public class Global {
    public final static String SP_LEFTTIME ="lefttime";
    public final static String SP_ADD_TIME ="add_time";

    public final static String SP_DEFAULT_SSURL ="default_ssurl";
    public final static String SP_DEFAULT_SERVERID ="default_serverid";
    public final static String SP_UUID ="uuid";

    public final static String INTENT_WELTOMAIN = "welTomain";


    /**
     * Not final, so the base address can be reassigned at run time; the IP-address field below
     * holds the same path under a numeric host.
     */
    public static String SERVER_BASE = "http://app.service.example:8080/newapp/"; // BASE URL to Access Network

    public static String SERVER_BASE_IP = "app.service.example";

    public static String SERVER_BASE_IP_ADDRESS = "http://203.0.113.10:8080/newapp/"; // BASE URL to Access Network




    public final static String FIREBASE_NETWORKERROR = "network_error";
    public final static String FIREBASE_UNCONNECTERROR = "unconnect_error";

    public final static String FIREBASE_CONNECTERROR = "connect_error";



    /**
     * Mutable static flag visible app-wide; it starts as true.
     */
    public static boolean isConnected = true;



}
