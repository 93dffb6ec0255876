/*
 * A frame layout that builds its content from one of two child layouts, chosen by the itemType XML
 * attribute, and then finds an overlay view and a text view inside it. setFocus shows or hides the
 * overlay as the highlight, and setText forwards the label to the text view. Both methods rely on
 * the constructor having inflated a layout that contains those ids.
 */
package vas.master.vpn.vasmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import vas.master.vpn.vasmaster.R;

public class PanelItemView extends FrameLayout implements ItemView {
    /**
     * Values compared against the itemType attribute read in the constructor.
     */
    private static int TYPE_CENTER = 0, TYPE_OTHER = 1;
    private View overlay;
    private TextView txt_present;

    public PanelItemView(Context context) {
        this(context, null);
    }

    public PanelItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanelItemView);
            // When itemType is unset the regular layout is used.
            int type = typedArray.getInt(R.styleable.PanelItemView_itemType, TYPE_OTHER);
            // Only the value 0 selects the centered layout; any other value falls back to the
            // regular one.
            if (type == TYPE_CENTER) {
                inflate(context, R.layout.view_panel_item_center, this);
            } else {
                inflate(context, R.layout.view_panel_item, this);
            }
            // Returns the TypedArray to the framework; it must not be read after this point.
            typedArray.recycle();
        }
        // Lookups run after inflation. When no attributes were supplied, nothing was inflated, so
        // both fields stay null.
        overlay = findViewById(R.id.overlay);
        txt_present = findViewById(R.id.txt_prensent);
    }

    @Override
    public void setFocus(boolean isFocus) {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout, so toggling focus
        // does not shift the item.
        if (overlay != null) overlay.setVisibility(isFocus ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setText(String text) {
        txt_present.setText(text);
    }
}
