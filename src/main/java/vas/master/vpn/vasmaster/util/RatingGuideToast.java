/*
 * Shows a full-screen toast that guides the user while the store page opens. fiveStarsGuideClick
 * opens the store through PackageUtil, then two seconds later shows this toast. Each show attaches
 * the inflated view and starts a repeating animation that fades in, shrinks and then slides the
 * inner layout upward. cancel stops the animation before dismissing the toast, and mValueAnim
 * holds the only running animator.
 */
package vas.master.vpn.vasmaster.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import vas.master.vpn.vasmaster.R;

public class RatingGuideToast extends Toast {
    private final Context mContext;
    private ValueAnimator mValueAnim;
    private final View mCustomView;
    /**
     * Eases the upward slide during the last three quarters of each cycle.
     */
    Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private ViewGroup mTranslateLayout;

    public RatingGuideToast(Context context) {
        super(context);
        mContext = context;
        mCustomView = LayoutInflater.from(context).inflate(R.layout.google_play_tip_toast_layout, null);
        mTranslateLayout = mCustomView.findViewById(R.id.translation_layout);
        // FILL gravity stretches the toast over the whole screen, so the animated layout can move
        // anywhere in it.
        setGravity(Gravity.FILL, 0, 0);
        setDuration(Toast.LENGTH_LONG);
    }

    public static void fiveStarsGuideClick(Context context, String name) {
        PackageUtil.goToGooogleStore(context);
        showRateGuideAnimation(context);
    }

    private static void showRateGuideAnimation(final Context context) {
        if (context == null) {
            return;
        }
        // The Handler binds to the calling thread's looper, so this must be called on a looper
        // thread, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new RatingGuideToast(context).show();
            }
        }, 2000);
    }

    /**
     * Returns true only when startActivity did not throw; any exception gives false.
     */
    public static boolean startActivity(Context context, Intent intent) {
        boolean innerValue = false;
        try {
            context.startActivity(intent);
            innerValue = true;
        } catch (Exception e) {
        }
        return innerValue;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void cancel() {
        // The animator is stopped and released before the toast itself is cancelled.
        if (mValueAnim != null) {
            mValueAnim.cancel();
        }
        mValueAnim = null;
        super.cancel();
    }

    public void setCustomView() {
        super.setView(mCustomView);
    }

    @Override
    public void show() {
        // The view is attached on each show, just before the system displays the toast.
        setCustomView();
        super.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            showAnimation();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showAnimation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The slide distance is a quarter of the screen height; for example, a 1600-pixel-high
        // display gives a distance of 400 pixels.
        final int div = wm.getDefaultDisplay().getHeight() / 4;

        // A running animation from an earlier show is stopped, so two animators never drive the
        // same layout.
        if (mValueAnim != null && mValueAnim.isRunning()) {
            mValueAnim.cancel();
        }

        mValueAnim = ValueAnimator.ofFloat(0, 1f);
        mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                float alpha;
                float scale;
                // In the first quarter of a cycle the layout fades in and shrinks; at value 0.125,
                // alpha is 0.5 and scale is 1.25.
                if (value <= 0.25) {
                    alpha = value * 4;
                    scale = 1.5f - 0.5f * 4 * value;
                } else {
                    alpha = 1;
                    scale = 1;

                }
                // The rest of the cycle is remapped to 0..1 and eased; at value 0.625 that is 0.5,
                // which eases to 0.5, so on a 1600-pixel-high screen the layout moves up 200
                // pixels.
                int tranY = (int) (div * mInterpolator.getInterpolation(Math.max(value - 0.25f, 0) / 0.75f));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mTranslateLayout.setAlpha(alpha);
                    mTranslateLayout.setScaleX(scale);
                    mTranslateLayout.setScaleY(scale);
                    mTranslateLayout.setTranslationY(-tranY);
                }
            }
        });

        mValueAnim.addListener(new AnimEndListener());
        mValueAnim.setDuration(1500);
        // A repeat count of 3 plays the 1.5-second cycle four times in total, restarting from the
        // faded-in state each time.
        mValueAnim.setRepeatCount(3);
        mValueAnim.setRepeatMode(ValueAnimator.RESTART);
        mValueAnim.setInterpolator(new LinearInterpolator());
        mValueAnim.start();
    }

    class AnimEndListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mValueAnim.cancel();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
