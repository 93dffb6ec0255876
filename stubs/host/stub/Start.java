/*
 * The start (the host's part, standing in for a device): `mvn -q test -Dtest=Start` runs the app
 * in Robolectric against the stub API server (in-process on 127.0.0.1, or the one under
 * -Dstub.api=http://HOST:PORT/newapp/), from the manifest's launcher activity on, and prints the
 * visible texts of each screen and its popups.
 */
package stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import vas.master.vpn.vasmaster.TestServers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String base = System.getProperty("stub.api");
        ApiServer api = base == null ? TestServers.startApi() : null;
        if (base != null) {
            TestServers.useApi(base);
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            // Up to 4 s of real time (replies, ping) and 8 s of the app's time, or until the next
            // screen is started.
            intent = null;
            for (int i = 0; i < 80 && intent == null; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(screen.get()).getNextStartedActivity();
            }
            System.out.println("== " + screen.get().getClass().getSimpleName());
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                System.out.println(window == screen.get().getWindow().getDecorView() ? "-- screen" : "-- popup");
                print(window);
            }
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
            }
        }
        if (api != null) {
            api.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            System.out.println("   " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
