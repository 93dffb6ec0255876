/*
 * Part of the ad stand-ins (AdMob's and Facebook's interstitials and AdMob's rewarded video; see
 * README.md, "Stand-ins"): what each of them does with its one ad.
 */
package stub;

import android.os.Handler;
import android.os.Looper;

/**
 * Loading fills at once; showing a loaded ad uses it up, and showing none does nothing. What the
 * listener is told runs on the main thread.
 */
public class AdSlot {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public void load(Runnable tellLoaded) {
        loaded = true;
        handler.post(tellLoaded);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Runnable tellShown) {
        if (loaded) {
            loaded = false;
            handler.post(tellShown);
        }
    }
}
