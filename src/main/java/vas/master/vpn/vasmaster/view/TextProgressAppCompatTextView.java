/*
 * A text view that draws a formatted progress label centered along its bottom edge. It eases the
 * shown value toward a target one unit per frame: each onDraw steps nowProgress and calls
 * invalidate until it reaches toProgress. setMsg replaces the label with a fixed message until a
 * progress setter is called again. The baseline is computed in onMeasure, and the label is
 * re-centered on every draw.
 */
package vas.master.vpn.vasmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.util.SizeUtil;

public class TextProgressAppCompatTextView extends AppCompatTextView {
    private final static int STEP_TO_CHANGE = 1;
    private String text;
    private int nowProgress = 0, toProgress = 0;
    private Paint paint;
    float textBaseline, leftLine;
    private boolean isShowMsg;

    public TextProgressAppCompatTextView(Context context) {
        this(context, null);
    }

    public TextProgressAppCompatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorWhite));
        paint.setTextSize(SizeUtil.sp2px(context, 14));
        paint.setAntiAlias(true);
        text = String.format(getContext().getString(R.string.text_progress), nowProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        // The baseline sits one descent above the bottom, so descenders end at the view's bottom
        // edge.
        textBaseline = height - paint.descent();
        // Only an initial value; setText recomputes it from getWidth on every progress draw.
        leftLine = (width - paint.measureText(text)) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowMsg) {
            // Message mode draws the stored message as-is and does not invalidate again, so no
            // animation runs.
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, textBaseline, paint);
        } else if (nowProgress < toProgress) {
            nowProgress += STEP_TO_CHANGE;
            // The clamp stops an overshoot past the target if the step size is larger than the
            // remaining gap.
            if (nowProgress >= toProgress) {
                nowProgress = toProgress;
            }
            setText(canvas);
            invalidate();
        } else if (nowProgress > toProgress) {
            nowProgress -= STEP_TO_CHANGE;
            if (nowProgress <= toProgress) {
                nowProgress = toProgress;
            }
            setText(canvas);
            invalidate();
        } else setText(canvas);
    }

    /**
     * Rebuilds the label from the current nowProgress each time, so the message text from setMsg
     * is overwritten once progress mode resumes.
     */
    private void setText(Canvas canvas) {
        text = String.format(getContext().getString(R.string.text_progress), nowProgress);
        leftLine = (getWidth() - paint.measureText(text)) / 2;
        canvas.drawText(text, leftLine, textBaseline, paint);
    }

    /**
     * Animates from whatever value is currently shown toward the new target.
     */
    public void setToProgress(int toProgress) {
        isShowMsg = false;
        this.toProgress = toProgress;
        invalidate();
    }

    /**
     * Sets both values equal, so the next draw shows the target immediately with no stepping.
     */
    public void setToProgressDirect(int toProgress) {
        isShowMsg = false;
        this.nowProgress = toProgress;
        this.toProgress = toProgress;
        invalidate();
    }

    /**
     * Stays in effect until setToProgress or setToProgressDirect clears the flag.
     */
    public void setMsg(String msg) {
        isShowMsg = true;
        this.text = msg;
        invalidate();
    }
}
