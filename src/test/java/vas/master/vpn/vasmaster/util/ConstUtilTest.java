package vas.master.vpn.vasmaster.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class ConstUtilTest {
    /**
     * Real ping output, its lines joined without separators as NetUtil joins them, gives the
     * average round trip (the second of the summary's figures, rounded); output without a
     * summary gives -1.
     */
    @Test
    public void averageFromPingOutputOrMinusOne() throws Exception {
        Process ping = new ProcessBuilder("ping", "-c1", "127.0.0.1").start();
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(ping.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            output.append(line);
        }
        assertTrue(output.toString(), output.toString().contains("rtt min/avg/max/mdev"));
        int average = ConstUtil.getPING(output.toString());
        assertTrue(output.toString(), average >= 0 && average < 100);
        assertEquals(3, ConstUtil.getPING("rtt min/avg/max/mdev = 1.047/2.596/4.145/0.049 ms"));

        assertEquals(-1, ConstUtil.getPING(output.substring(0, output.indexOf("rtt"))));
        assertEquals(-1, ConstUtil.getPING(""));
    }
}
