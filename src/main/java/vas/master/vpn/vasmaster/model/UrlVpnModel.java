/*
 * Gson's target for the ssurl endpoint. It is Serializable so it can be placed in an Intent or a
 * Bundle. Only the left time can be changed after parsing.
 */
package vas.master.vpn.vasmaster.model;

import java.io.Serializable;

/**
 * The VPN settings for this device; ss_url is xorPass-encoded with the cuid.
 */
public class UrlVpnModel implements Serializable {
    private String ss_url;
    /**
     * In seconds, as ServiceVpn counts it.
     */
    private int left_time;
    private String address_name;
    /**
     * Numeric flags that read as 0 when the key is missing from the JSON.
     */
    private int is_new_user;
    private int enjoy_unread_times;
    private String server_id;

    public String getSsUrl() {
        return ss_url;
    }

    public int getLeft_time() {
        return left_time;
    }

    /**
     * The only setter, so only the left time can be changed on a parsed object.
     */
    public void setLeft_time(int left_time) {
        this.left_time = left_time;
    }

    public String getAddress_name() {
        return address_name;
    }

    public int getIs_new_user() {
        return is_new_user;
    }

    public int getEnjoy_unread_times() {
        return enjoy_unread_times;
    }

    public String getServer_id() {
        return server_id;
    }
}
