package vas.master.vpn.vasmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * TODO(ui): the lucky panel (issue 6).
 */
public class LuckyMonkeyPanelView extends LinearLayout {
    public static final int GAME_STOPPING = 0;
    public static final int GAME_UNGET = 2;

    public interface LuckyLisntener {
        void ButtonChange(int gameState);

        void OnFinish(int result);
    }

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(LuckyLisntener listener) {
    }

    public void setLifeTime(float time) {
    }

    public void startGame() {
    }

    public void tryToStop(int index) {
    }

    public void setIsGameRunning(int state) {
    }

    public int isGameRunning() {
        return GAME_STOPPING;
    }
}
