/*
 * Pulls the average round trip out of ping's text output.
 */
package vas.master.vpn.vasmaster.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConstUtil {
    /**
     * ping's summary, e.g. "rtt min/avg/max/mdev = 0.047/0.096/0.145/0.049 ms".
     */
    private static final Pattern RTT = Pattern.compile("= [\\d.]+/([\\d.]+)/[\\d.]+/[\\d.]+ ms");

    /**
     * The average round trip in whole ms from ping's output, or -1 when it has no summary.
     */
    public static int getPING(String pingOutput) {
        Matcher matcher = RTT.matcher(pingOutput == null ? "" : pingOutput);
        if (!matcher.find()) {
            return -1;
        }
        // Group 1 is the second of the four numbers; e.g. 12.6 rounds to 13, and null input finds
        // no match.
        return (int) Math.round(Double.parseDouble(matcher.group(1)));
    }
}
