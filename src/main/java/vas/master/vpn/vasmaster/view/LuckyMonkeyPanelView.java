/*
 * startGame posts a Runnable that reposts itself every 100 ms and moves the highlight one item on;
 * tryToStop removes it and lights the chosen item. state is only what setIsGameRunning last
 * stored, read back by isGameRunning. The listener hears each state change and the finish.
 */
package vas.master.vpn.vasmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.util.TimeUtil;

/**
 * A 3x3 panel: eight items around, index 0 at the top left and on clockwise, over which the
 * highlight runs while the game runs, and a centre item showing the left time.
 */
public class LuckyMonkeyPanelView extends LinearLayout {
    public static final int GAME_STOPPING = 0;
    public static final int GAME_RUNNING = 1;
    public static final int GAME_UNGET = 2;
    private static final int[] ITEM_IDS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4,
            R.id.item5, R.id.item6, R.id.item7, R.id.item8};

    private final ItemView[] items = new ItemView[ITEM_IDS.length];
    private final PanelItemView center;
    private LuckyLisntener listener;
    private int state = GAME_STOPPING;
    /**
     * focus turns this item off before lighting the new one, so exactly one item is highlighted.
     */
    private int current = 0;

    public interface LuckyLisntener {
        void ButtonChange(int gameState);

        void OnFinish(int result);
    }

    /**
     * Moves the highlight one item on, every 100 ms while running.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Wraps round the eight: index 7 goes to 0.
            focus((current + 1) % items.length);
            postDelayed(this, 100);
        }
    };

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_lucky_monkey_panel, this);
        for (int i = 0; i < items.length; i++) {
            items[i] = findViewById(ITEM_IDS[i]);
            // Every outer item gets the same string resource; only the centre shows time.
            items[i].setText(context.getString(R.string.add_ten));
        }
        center = findViewById(R.id.item_center);
        // Lights item 0 so that current starts lit before any game.
        focus(0);
    }

    public void setListener(LuckyLisntener listener) {
        this.listener = listener;
    }

    public void setLifeTime(float time) {
        center.setText(TimeUtil.getLeftTime(time));
    }

    public void startGame() {
        setIsGameRunning(GAME_RUNNING);
        // Removing first keeps a second startGame from running two chains of steps at double
        // speed.
        removeCallbacks(step);
        post(step);
        if (listener != null) listener.ButtonChange(GAME_RUNNING);
    }

    /**
     * Stops the highlight on the given item; the prize then waits to be collected.
     */
    public void tryToStop(int index) {
        // Removed before focusing, so no pending step moves the highlight off the index.
        removeCallbacks(step);
        focus(index);
        setIsGameRunning(GAME_UNGET);
        if (listener != null) {
            listener.ButtonChange(GAME_UNGET);
            // OnFinish always gets 0 from here.
            listener.OnFinish(0);
        }
    }

    public void setIsGameRunning(int state) {
        this.state = state;
    }

    public int isGameRunning() {
        return state;
    }

    private void focus(int index) {
        items[current].setFocus(false);
        current = index;
        items[current].setFocus(true);
    }
}
