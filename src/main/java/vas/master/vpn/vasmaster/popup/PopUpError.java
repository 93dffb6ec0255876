/*
 * A popup with the popup_net layout that shows an optional error message, replacing the layout's
 * text only when a non-empty message was given.
 */
package vas.master.vpn.vasmaster.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.base.BasePopups;

public class PopUpError extends BasePopups implements View.OnClickListener
{
    private TextView textView;
    private String errorString;

    public PopUpError(Activity context)
    {
        super(context);
    }

    public PopUpError(Activity context, String text)
    {
        this(context);
        errorString = text;
    }

    /**
     * These three overrides give BasePopups the layout, the animated view id and the dismiss-area
     * id for this popup.
     */
    protected int getLayoutId()
    {
        return R.layout.popup_net;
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
        textView = findViewById(R.id.textView);
        // A null or empty message keeps the layout's own text in the view.
        if (errorString != null && !"".equals(errorString)) {
            textView.setText(errorString);
        }
    }

    public void onClick(View view)
    {
        dismiss();
    }
}
