/*
 * Draws a spacer band with a thin centred line below the item at adapter position count minus
 * three. getItemOffsets reserves the extra bottom space and remembers that item's view. onDraw
 * later finds the remembered view among the attached children and paints the band in the reserved
 * space. The remembered view is state shared between the two callbacks.
 */
package vas.master.vpn.vasmaster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint = new Paint();
    private Paint linePaint = new Paint();
    private int dividerHeight;
    /**
     * Item total used to pick the separated position and to bound the child scan in onDraw.
     */
    private int count;
    private View mView;

    public RecyclerViewDecoration(Context context, int count) {
        dividerPaint.setColor(context.getResources().getColor(R.color.colorWhite));
        linePaint.setColor(context.getResources().getColor(R.color.white_beta));
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_14);
        this.count = count;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        // With count 10, only the item at adapter position 7 gets the extra bottom space.
        if (itemPosition == count - 3) {
            outRect.bottom = dividerHeight;
            mView = view;
        } else if (view == mView) {
            // The kept view was rebound to another position.
            mView = null;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        // Stops at the first match; getChildAt returns null past the last attached child.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            if (child == mView) {
                if (child != null) {
                    float dividerTop = child.getBottom();
                    float dividerBottom = child.getBottom() + dividerHeight;
                    // With a 14-pixel band from 100 to 114, the 4-pixel line runs from 105 to 109.
                    float middleY = (dividerTop + dividerBottom) / 2;
                    c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, dividerPaint);
                    c.drawRect(dividerLeft, middleY - 2, dividerRight, middleY + 2, linePaint);
                }
                break;
            }
        }
    }
}
