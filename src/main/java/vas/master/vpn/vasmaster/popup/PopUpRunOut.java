/*
 * A two-text popup with the popup_run_out layout. Each given non-empty string replaces the
 * matching layout text, and the second text view also works as the close button.
 */
package vas.master.vpn.vasmaster.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.base.BasePopups;

public class PopUpRunOut extends BasePopups implements View.OnClickListener {
    private TextView textView;
    private TextView textView2;
    private String text;
    private String text2;

    public PopUpRunOut(Activity context) {
        super(context);
    }

    public PopUpRunOut(Activity context, String text, String text2) {
        this(context);
        this.text = text;
        this.text2 = text2;
    }

    protected int getLayoutId() {
        return R.layout.popup_run_out;
    }

    protected int getAnimId() {
        return R.id.popup_anima;
    }

    protected int getDisMissView() {
        return R.id.click_to_dismiss;
    }

    protected void initPopView() {
        textView = findViewById(R.id.textView);
        // The view lookup is null-checked, and an empty text keeps the layout's default.
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        textView2 = findViewById(R.id.textView2);

        if (textView2 != null) {
            if (!TextUtils.isEmpty(text2)) {
                textView2.setText(text2);
            }
            // The listener is set even when text2 is empty, so the second view dismisses the popup
            // either way.
            textView2.setOnClickListener(this);
        }
    }

    public void onClick(View view) {
        // Only a click on textView2 dismisses; clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.textView2:
                dismiss();
                break;
        }
    }
}
