/*
 * Maps a line name string to the mipmap resource id of a country flag icon, with one flag used as
 * the fallback.
 */
package vas.master.vpn.vasmaster.util;

import vas.master.vpn.vasmaster.R;

public class CountryIcoUtil {
    /**
     * 根据 lineName 获取国家图标
     */
    public static int getRes(String lineName) {
        // The 0 start value is overwritten on every branch, so for non-null input the result is
        // always a real resource id.
        int res = 0;
        // Switching on a String throws NullPointerException when lineName is null; keys are
        // compared with equals, so " 1" or "01" do not match.
        switch (lineName) {
            case "1":
                res = R.mipmap.country_china;
                break;
            case "7":
                res = R.mipmap.country_australia;
                break;
            case "3":
                res = R.mipmap.country_singapore;
                break;
            case "4":
                res = R.mipmap.country_japan;
                break;
            case "5":
                res = R.mipmap.country_england;
                break;
            case "6":
                res = R.mipmap.country_german;
                break;
            case "8":
                res = R.mipmap.country_france;
                break;
            case "9":
                res = R.mipmap.country_brazil;
                break;
            case "10":
                res = R.mipmap.country_korea;
                break;
            case "11":
                res = R.mipmap.country_canada;
                break;
            case "12":
                res = R.mipmap.country_switzer;
                break;
            case "13":
                res = R.mipmap.country_taiwan;
                break;
            case "14":
                res = R.mipmap.country_holland;
                break;
            // Unlisted names, including "2", land here.
            default:
                res = R.mipmap.country_america;
                break;
        }
        return res;
    }
}
