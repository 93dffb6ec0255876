/*
 * Each call opens the file in append mode, writes one line stamped with local time to the second,
 * and closes it again. The lock on writeLog keeps lines from interleaving across threads, and
 * without an App context nothing is written.
 */
package vas.master.vpn.vasmaster.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vas.master.vpn.vasmaster.App;

/**
 * Appends timed lines to log files in the app's files directory.
 */
public class FileUtil {
    private static final String LOG_AD = "ad.log";
    private static final String LOG_CONNECT = "connect.log";

    public static void writeLogAdContent(String content) {
        writeLog(LOG_AD, content);
    }

    public static void writeLogConnectContent(String content) {
        writeLog(LOG_CONNECT, content);
    }

    private static synchronized void writeLog(String name, String content) {
        if (App.getContext() == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(App.getContext().getFilesDir(), name), true)) {
            writer.write(time + " " + content + "\n");
        } catch (IOException e) {
            // A failed write is printed and dropped; callers are never told.
            e.printStackTrace();
        }
    }
}
