package vas.master.vpn.vasmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vas.master.vpn.vasmaster.view.LuckyMonkeyPanelView;

/**
 * Adding time: the lucky panel, AddTimeActivity's rounds and the dashboard's rewarded video.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTimeTest {
    private static final int[] ITEMS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8};

    /** The index of the one highlighted item, -1 if none or several are. */
    static int lit(View panel) {
        int lit = -1;
        for (int i = 0; i < ITEMS.length; i++) {
            if (panel.findViewById(ITEMS[i]).findViewById(R.id.overlay).getVisibility() == View.VISIBLE) {
                lit = lit == -1 ? i : -2;
            }
        }
        return lit < 0 ? -1 : lit;
    }

    @Test
    public void panelStopsOnTheGivenIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_addtime);
        LuckyMonkeyPanelView panel = activity.findViewById(R.id.lucky_monkey_panel_view);
        final List<String> calls = new ArrayList<>();
        panel.setListener(new LuckyMonkeyPanelView.LuckyLisntener() {
            @Override
            public void ButtonChange(int gameState) {
                calls.add("button " + gameState);
            }

            @Override
            public void OnFinish(int result) {
                calls.add("finish " + result);
            }
        });
        panel.startGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        int moving = lit(panel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals((moving + 1) % 8, lit(panel));
        calls.clear();
        panel.tryToStop(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, lit(panel));
        assertEquals(LuckyMonkeyPanelView.GAME_UNGET, panel.isGameRunning());
        assertEquals("[button 2, finish 0]", calls.toString());
    }
}
