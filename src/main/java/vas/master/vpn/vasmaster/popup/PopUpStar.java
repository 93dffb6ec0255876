/*
 * A rating popup with the popup_star layout that lights the first rank of its five star images.
 * The rank comes from the constructor or setRank and is read only in initPopView, which gathers
 * the five stars into an array and lights them in index order.
 */
package vas.master.vpn.vasmaster.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.base.BasePopups;

public class PopUpStar extends BasePopups implements View.OnClickListener
{
    private ImageView star0;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView[] imageViews;
    /**
     * Number of lit stars, expected in 0..5 to match the five slots; 0 or a negative value lights
     * none.
     */
    private int rank;

    public PopUpStar(Activity context)
    {
        super(context);
    }

    public PopUpStar(Activity context, int rank)
    {
        this(context);
        this.rank = rank;
    }

    protected int getLayoutId()
    {
        return R.layout.popup_star;
    }

    protected int getAnimId()
    {
        return R.id.linearlayout_popup_anima;
    }

    protected int getDisMissView()
    {
        return R.id.click_to_dismiss;
    }

    protected void initPopView()
    {
        imageViews = new ImageView[5];
        star0 = findViewById(R.id.star0);
        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        imageViews[0] = star0;
        imageViews[1] = star1;
        imageViews[2] = star2;
        imageViews[3] = star3;
        imageViews[4] = star4;
        // With rank 3, star0 to star2 get star_light and star3 and star4 keep the image from the
        // layout.
        for (int i = 0; i < rank; i++)
        {
            imageViews[i].setImageResource(R.mipmap.star_light);
        }
    }

    /**
     * Only the shown code in initPopView reads rank, so a new value shows up only when that method
     * runs again.
     */
    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public void onClick(View view)
    {
        dismiss();
    }
}
