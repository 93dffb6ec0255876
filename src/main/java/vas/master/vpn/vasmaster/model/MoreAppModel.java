/*
 * Gson's target for one entry of the more-apps list: an image URL, a display name and the link
 * opened on tap.
 */
package vas.master.vpn.vasmaster.model;

public class MoreAppModel {
    private String img_url;
    private String app_name;
    private String app_link;

    public String getImg_url() {
        return img_url;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_link() {
        return app_link;
    }
}
