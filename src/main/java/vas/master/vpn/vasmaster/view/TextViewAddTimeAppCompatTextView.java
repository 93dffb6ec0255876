/*
 * A text view that, while blocked, draws a bitmap background with a countdown of the remaining
 * wait. startBlock stores the start uptime in preferences under "add_time", and init reloads it.
 * Each blocked onDraw recomputes the time left from that start and schedules another draw one
 * second later. When the time runs out, the block is cleared, the stored key is removed and the
 * add_ten label is drawn. The static tempNowTime is shared by every instance and holds the uptime
 * of the latest blocked draw. getTime reports the remaining whole seconds.
 */
package vas.master.vpn.vasmaster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Locale;

import vas.master.vpn.vasmaster.App;
import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.util.SPUtil;
import vas.master.vpn.vasmaster.util.SizeUtil;
import vas.master.vpn.vasmaster.util.TimeUtil;

public class TextViewAddTimeAppCompatTextView extends AppCompatTextView {
    /**
     * Starts negative so the first comparison in onDraw against a real uptime is false.
     */
    public static long tempNowTime = -1 * 1000L;

    private Paint paint;
    private Matrix matrix;
    private Bitmap background, blockBackground;
    float textBaseline, leftLine;

    private long leftTime = 0;
    public boolean isBlocked = false;
    private long lastTime;
    private final long needTime = 30 * 1000L;   //需要等待的时间
    String leftTimeString;
    private SimpleDateFormat add_time_min = new SimpleDateFormat("m'm' ss's'", Locale.getDefault());
    private SimpleDateFormat add_time = new SimpleDateFormat("s's'", Locale.getDefault());

    public TextViewAddTimeAppCompatTextView(Context context) {
        this(context, null);
    }

    public TextViewAddTimeAppCompatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewAddTimeAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorWhite));
        paint.setTextSize(SizeUtil.sp2px(context, 12));
        paint.setAntiAlias(true);
        matrix = new Matrix();
        background = BitmapFactory.decodeResource(getResources(), R.mipmap.add_time);
        blockBackground = BitmapFactory.decodeResource(getResources(), R.mipmap.add_time_block);
        leftTimeString = getContext().getString(R.string.add_ten);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        // Stretches the bitmap to the view's size. The same matrix is also applied to
        // blockBackground.
        matrix.setScale((width * 1F) / background.getWidth(), (height * 1F) / background.getHeight());
        // Ascent is negative, so height 40 with ascent -11 gives a baseline of 25.5, roughly
        // centering the text vertically.
        textBaseline = (height - paint.ascent()) * 0.5F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long nowTime = SystemClock.uptimeMillis();
        if (isBlocked) {
            // If uptime reads lower than at the previous draw, lastTime is rebuilt so the leftTime
            // computed below equals the last value shown: need - now + (left + now - need) = left.
            if (nowTime < tempNowTime) {
                lastTime = (leftTime + nowTime - needTime);
            }
            // A stored start later than now restarts the full wait. Example: stored 500000 and now
            // 2000 gives lastTime 2000, so 30000 ms are left.
            if (nowTime - lastTime < 0L) {
                lastTime = nowTime;
            }
            tempNowTime = nowTime;
            // Example: lastTime 10000 and now 25000 gives 30000 - 25000 + 10000 = 15000 ms left.
            leftTime = (needTime - nowTime + lastTime);
            if (leftTime <= 0) {
                isBlocked = false;
                leftTimeString = getContext().getString(R.string.add_ten);
                // Clears the persisted start so a later init falls back to the default value.
                SPUtil.getPreferences().remove("add_time");
                setText(canvas, background);
            } else {
                if (leftTime > 60 * 1000L) {
                    leftTimeString = TimeUtil.milliseconds2String(leftTime, add_time_min);
                    setText(canvas, blockBackground);
                    // Redraws once per second to tick the countdown; this rescheduling continues
                    // until leftTime reaches zero.
                    postInvalidateDelayed(1000);
                } else {
                    leftTimeString = TimeUtil.milliseconds2String(leftTime, add_time);
                    setText(canvas, blockBackground);
                    postInvalidateDelayed(1000);
                }

            }
        }
    }

    /**
     * Draws the bitmap first so the centered label is painted on top of it.
     */
    private void setText(Canvas canvas, Bitmap b) {
        leftLine = (getWidth() - paint.measureText(leftTimeString)) / 2;
        canvas.drawBitmap(b, matrix, null);
        canvas.drawText(leftTimeString, leftLine, textBaseline, paint);
    }

    public void startBlock() {
        isBlocked = true;
        lastTime = SystemClock.uptimeMillis();
        // Persisted so init can restore the block after the view is recreated.
        SPUtil.getPreferences().put(App.getContext(), "add_time", lastTime);
        invalidate();
    }

    public void init() {
        isBlocked = true;
        // With no stored value, the start is -1000, so leftTime is 29000 - now. Once uptime is at
        // least 29000, the first draw ends the block.
        lastTime = (long) SPUtil.getPreferences().get(App.getContext(), "add_time", -1L * 1000L);

        invalidate();
    }

    public int getTime() {
        // Integer division truncates, so 15500 ms gives 15. The result goes negative if the wait
        // has expired but no draw has cleared isBlocked yet.
        return isBlocked ? (int) ((needTime - SystemClock.uptimeMillis() + lastTime) / 1000) : 0;

    }
}
