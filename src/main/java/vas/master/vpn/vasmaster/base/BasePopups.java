/*
 * Base for the app's fade-in, fade-out popups built on BasePopupWindow. The constructor sets the
 * content from getLayoutId(); onViewCreated wires the dismiss view; and initPopView runs before
 * every show. showPopup either shows at once or parks the popup in PopupUtil, where BaseActivity
 * finds it on the first window focus.
 */
package vas.master.vpn.vasmaster.base;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import razerdp.basepopup.BasePopupWindow;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.util.PopupUtil;

/**
 * A full-screen popup: getLayoutId() is its content, getAnimId() the view that fades in and out,
 * getDisMissView() the dim background whose click dismisses. initPopView() runs each time the
 * popup is about to show, so texts set after construction take effect.
 */
public abstract class BasePopups extends BasePopupWindow {

    public BasePopups(Activity context) {
        super(context);
        // Called during construction, before a subclass's own fields are initialized, so
        // getLayoutId() must not depend on those fields.
        setContentView(getLayoutId());
    }

    @Override
    public void onViewCreated(View contentView) {
        // If getDisMissView() names no view in the layout, nothing dismisses on click, and no
        // exception is thrown.
        View dismissView = findViewById(getDisMissView());
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    protected View onCreateAnimateView() {
        // The show and dismiss animations play on this view only, not on the whole popup.
        return findViewById(getAnimId());
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    }

    @Override
    public boolean onBeforeShow() {
        // Called before super, so the views are filled in on every show, not only the first.
        initPopView();
        return super.onBeforeShow();
    }

    /**
     * Shows now if an activity's UI is up, else parks the popup in PopupUtil until it is.
     */
    public void showPopup() {
        if (PopupUtil.isUICreated) {
            showPopupWindow();
        } else {
            // A later call replaces any popup already parked there.
            PopupUtil.setPopupInstance(this);
        }
    }

    protected abstract int getLayoutId();

    protected abstract int getAnimId();

    protected abstract int getDisMissView();

    protected abstract void initPopView();
}
