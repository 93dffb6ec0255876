/*
 * Holds one pending popup: setPopupInstance stores it, and showPopup shows it once, then clears it
 * so repeat calls do nothing until a new one is set.
 */
package vas.master.vpn.vasmaster.util;

import vas.master.vpn.vasmaster.base.BasePopups;

public class PopupUtil {
    private static volatile BasePopups popupInstance;
    public static boolean isUICreated = false;

    public static void setPopupInstance(BasePopups popup) {
        popupInstance = popup;
    }

    public static void showPopup() {
        if (popupInstance != null) {
            popupInstance.showPopup();
            popupInstance = null;
        }
    }
}
