/*
 * A general message popup with the popup_common layout. It takes one or two strings, each
 * replacing the matching layout text when non-empty, and closes when the second text view is
 * tapped.
 */
package vas.master.vpn.vasmaster.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.base.BasePopups;

public class PopupCommon extends BasePopups implements View.OnClickListener {
    private TextView textView;
    private TextView textView2;
    private String text;
    private String text2;

    public PopupCommon(Activity context) {
        super(context);
    }

    /**
     * Leaves text2 null, so the second view keeps the text from the layout.
     */
    public PopupCommon(Activity context, String text) {
        this(context);
        this.text = text;
    }

    public PopupCommon(Activity context, String text, String text2) {
        this(context);
        this.text = text;
        this.text2 = text2;
    }

    protected int getLayoutId() {
        return R.layout.popup_common;
    }

    protected int getAnimId() {
        return R.id.popup_anima;
    }

    protected int getDisMissView() {
        return R.id.click_to_dismiss;
    }

    protected void initPopView() {
        textView = findViewById(R.id.textView);
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        textView2 = findViewById(R.id.textView2);
        if (textView2 != null && !TextUtils.isEmpty(text2)) {
            textView2.setText(text2);
        }
        // The click listener is attached whenever the view exists, even when its text was not
        // replaced.
        if (textView2 != null) {
            textView2.setOnClickListener(this);
        }
    }

    public void onClick(View view) {
        // The switch reacts only to textView2's id and ignores clicks from any other view.
        switch (view.getId()) {
            case R.id.textView2:
                dismiss();
                break;
        }
    }
}
