package vas.master.vpn.vasmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * TODO(ui): the connect arc (issue 4).
 */
public class ArcProgressView extends View {
    public boolean isTimeChange = false;

    public interface onStatusListener {
        void onSuccess();

        void onProgressChange(int progress);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setListener(onStatusListener listener) {
    }

    public void start() {
    }

    public void stop_success() {
    }

    public void stop_success_no_connecting() {
    }

    public void stop_error() {
    }

    public void setTipsText(String text) {
    }

    public float getAngle() {
        return 0;
    }
}
