/*
 * Fixes the creation order for every screen, so subclasses fill in hooks rather than overriding
 * onCreate. The options menu is inflated only when getMenuId() is non-zero. The static
 * PopupUtil.isUICreated flag is shared by all activities in the process.
 */
package vas.master.vpn.vasmaster.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.WindowManager;

import vas.master.vpn.vasmaster.util.PopupUtil;

/**
 * Sets getLayoutId() as content, then runs initializeViews, setData, setListeners and loadData in
 * that order. A popup parked in PopupUtil shows once the window first has focus.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before initializeViews, whose findViewById calls would otherwise
        // return null.
        setContentView(getLayoutId());
        initializeViews(savedInstanceState);
        setData();
        setListeners();
        // Runs last, so a request's callback finds the views and adapters already made.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu id of 0 means the screen has no menu, and the default handling is used.
        if (getMenuId() != 0) {
            getMenuInflater().inflate(getMenuId(), menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is static, so this fires only on the first window focus of any activity in the
        // process; a popup parked before then is shown at that moment.
        if (hasFocus && !PopupUtil.isUICreated) {
            PopupUtil.isUICreated = true;
            PopupUtil.showPopup();
        }
    }

    protected void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected abstract int getLayoutId();

    protected abstract int getMenuId();

    protected abstract void initializeViews(Bundle savedInstanceState);

    protected abstract void setData();

    protected abstract void setListeners();

    protected abstract void loadData();
}
