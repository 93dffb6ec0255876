/*
 * Converts sp to whole pixels, rounded: 16 sp at scaled density 1.5 gives 24.
 */
package vas.master.vpn.vasmaster.util;

import android.content.Context;

public class SizeUtil {

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
