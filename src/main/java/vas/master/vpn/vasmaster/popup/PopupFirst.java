/*
 * A popup with the popup_first layout in which tapping the animated container itself dismisses the
 * popup.
 */
package vas.master.vpn.vasmaster.popup;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.base.BasePopups;

public class PopupFirst extends BasePopups implements View.OnClickListener
{
    public PopupFirst(Activity context)
    {
        super(context);
    }

    private LinearLayout con;

    protected int getLayoutId()
    {
        return R.layout.popup_first;
    }

    protected int getAnimId()
    {
        return R.id.popup_anima;
    }

    protected int getDisMissView()
    {
        return R.id.click_to_dismiss;
    }

    protected void initPopView()
    {
        // The same popup_anima id that getAnimId returns, so the animated container is also the
        // whole click target.
        con = findViewById(R.id.popup_anima);
        con.setOnClickListener(this);
    }

    public void onClick(View view)
    {
       dismiss();
    }

}
