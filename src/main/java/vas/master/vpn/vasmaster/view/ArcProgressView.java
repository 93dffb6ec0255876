/*
 * Progress is one 0-100 value that animators move and onDraw turns into a sweep of 3.6 degrees per
 * point. The connected flag decides which calls may start a fill. At most one ValueAnimator runs,
 * since each new one cancels the last. The listener is static, so one listener hears every
 * instance.
 */
package vas.master.vpn.vasmaster.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.util.SizeUtil;

/**
 * The connect ring: it fills clockwise from the top toward 90% while connecting and to full once
 * connected, with the tips text (the left time) above the button in its middle. Every change of
 * the fill reaches the static listener as 0 to 100.
 */
public class ArcProgressView extends View {
    private static onStatusListener listener;
    /**
     * Set while a caller counts the time text up itself.
     */
    public boolean isTimeChange = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float progress;
    /**
     * Set by both success calls and cleared only by stop_error, so start stays idle until an error
     * resets it.
     */
    private boolean connected;
    private String tipsText = "";

    public interface onStatusListener {
        void onSuccess();

        void onProgressChange(int progress);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.colorWhite));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(SizeUtil.sp2px(context, 16));
    }

    public static void setListener(onStatusListener listener) {
        ArcProgressView.listener = listener;
    }

    /**
     * The connecting animation; does nothing while already connecting or connected.
     */
    public void start() {
        if (!connected && (animator == null || !animator.isRunning())) {
            // Fills from the current progress, so a start after stop_error runs from 0 to 90 over
            // ten seconds.
            animateTo(90, 10000);
        }
    }

    /**
     * Fills up from where it is, then calls onSuccess(); once per connection.
     */
    public void stop_success() {
        if (!connected) {
            connected = true;
            // Runs from wherever the connecting fill stands, e.g. from 45 to 100 in 0.6 s.
            animateTo(100, 600);
        }
    }

    /**
     * Shows the connected state at once, without onSuccess().
     */
    public void stop_success_no_connecting() {
        connected = true;
        // Cancelling before setting 100 matters: a cancelled animator still ends, and its end
        // callback would call onSuccess if it saw a full ring.
        cancel();
        setProgress(100);
    }

    public void stop_error() {
        connected = false;
        cancel();
        setProgress(0);
    }

    public void setTipsText(String text) {
        tipsText = text;
        invalidate();
    }

    /**
     * The swept angle in degrees: above 0 while connecting or connected.
     */
    public float getAngle() {
        // e.g. progress 25 sweeps 90 degrees, a quarter turn.
        return progress * 3.6f;
    }

    private void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void animateTo(float to, long duration) {
        cancel();
        animator = ValueAnimator.ofFloat(progress, to).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame reaches the listener, truncated: 89.7 reports 89.
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled fill ends short of 100, so only a finished one reports success.
                if (progress >= 100 && listener != null) {
                    listener.onSuccess();
                }
            }
        });
        animator.start();
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChange((int) progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a 36th of the width, and half of it comes off the radius so the ring stays
        // inside the view: a 360 px square gives stroke 10 and radius 175.
        float stroke = getWidth() / 36f, w = getWidth(), h = getHeight(), r = (Math.min(w, h) - stroke) / 2;
        oval.set(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The shared paint's alpha dims the track to 60 and is set back to full before the arc and
        // the text.
        paint.setAlpha(60);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setAlpha(255);
        // -90 starts at the top, and the sweep grows clockwise.
        canvas.drawArc(oval, -90, getAngle(), false, paint);
        paint.setStyle(Paint.Style.FILL);
        // Centred on x by the paint's CENTER alignment, with its baseline at a quarter of the
        // height.
        canvas.drawText(tipsText, w / 2, h / 4, paint);
    }
}
