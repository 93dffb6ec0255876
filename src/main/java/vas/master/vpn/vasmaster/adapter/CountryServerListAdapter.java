/*
 * Binds a list of VPN servers and marks the selected one, whose id is persisted in SPUtil
 * preferences under "default_serverid". Each bind reads the saved id and compares it with the
 * row's id, so the mark follows the stored value rather than row position. Tapping a row saves its
 * id and passes the item to CountryServerListActivity.setResult. It then moves the mark, rebinds
 * every row, rebuilds the first Facebook and AdMob interstitial slots, and shows one if it is
 * ready.
 */
package vas.master.vpn.vasmaster.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.activity.CountryServerListActivity;
import vas.master.vpn.vasmaster.interstitialad.AdmobInterstitialAd;
import vas.master.vpn.vasmaster.interstitialad.FacebookInterstitialAd;
import vas.master.vpn.vasmaster.model.BeanModel;
import vas.master.vpn.vasmaster.util.CountryIcoUtil;
import vas.master.vpn.vasmaster.util.SPUtil;

public class CountryServerListAdapter extends BaseQuickAdapter<BeanModel.DetailVpn, BaseViewHolder> {
    /**
     * Overwritten on every bind and click; it holds the most recently read or chosen id.
     */
    private String userServerID;
    /**
     * Icon view last marked as selected; reset to connect_no when another row is clicked.
     */
    private ImageView ivitemimagestatus;

    /**
     * Used only to set the transition animation after a click.
     */
    Activity activity;

    public CountryServerListAdapter(Activity activity, int layoutResId, List<BeanModel.DetailVpn> data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final BeanModel.DetailVpn item) {

        // The row's own id is the fallback. Example: with nothing saved, the first row bound reads
        // its own id and matches. The check below then saves that id, and later rows compare
        // against it.
        userServerID = (String) SPUtil.getPreferences().get(mContext, "default_serverid", item.getServer_id());

        // Reset first, because a recycled holder may still show the selected icon and colours.
        holder.setImageResource(R.id.iv_item_image_status, R.mipmap.connect_no);
        holder.setTextColor(R.id.tv_item_address, mContext.getResources().getColor(R.color.colorWhite));
        holder.setTextColor(R.id.item_text_ping, mContext.getResources().getColor(R.color.colorWhite));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {

                // A null id is not saved, so the earlier selection stays stored.
                userServerID = item.getServer_id();
                if (userServerID != null) {
                    SPUtil.getPreferences().put(mContext, "default_serverid", userServerID);
                }

                CountryServerListActivity.setResult(mContext, item);
                //move the selected mark to this item
                if (ivitemimagestatus != null) {
                    ivitemimagestatus.setImageResource(R.mipmap.connect_no);
                }
                holder.setImageResource(R.id.iv_item_image_status, R.mipmap.connect_success);

                ivitemimagestatus = holder.getView(R.id.iv_item_image_status);
                // Rebinding moves the highlight colours too, whichever rows the holders show now.
                notifyDataSetChanged();

                //thêm quảng cáo facebook vào
                FacebookInterstitialAd.interstitialAd = new InterstitialAd(mContext, mContext.getResources().getString(R.string.facebookinterstialad_placement1));
                FacebookInterstitialAd.FBInterstitialAd(mContext);
                //Admod
                MobileAds.initialize(mContext, mContext.getResources().getString(R.string.admob_appid));
                AdmobInterstitialAd.admobInterstialAds(mContext);

                //load quảng cáo ra màn hình
                if (FacebookInterstitialAd.interstitialAd != null && FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
                    FacebookInterstitialAd.interstitialAd.show();
                } else if (AdmobInterstitialAd.mInterstitialAd != null && AdmobInterstitialAd.mInterstitialAd.isLoaded()) {
                    AdmobInterstitialAd.mInterstitialAd.show();
                } else {
                    Log.d("CountryServerListAdapter", "The interstitial wasn't loaded yet.");
                }
                activity.overridePendingTransition(R.anim.pullup, R.anim.popup);
            }

        });

        // A row without a server id is never marked, even when the stored value came from it.
        if (item.getServer_id() != null && userServerID.equals(item.getServer_id())) {
            holder.setImageResource(R.id.iv_item_image_status, R.mipmap.connect_success);
            ivitemimagestatus = holder.getView(R.id.iv_item_image_status);
            // Writing the matched id back persists the fallback case, in which nothing had been
            // stored yet.
            SPUtil.getPreferences().put(mContext, "default_serverid", userServerID);
            //highlight the selected server
            holder.setTextColor(R.id.tv_item_address, Color.parseColor("#3B55F0"));
            holder.setTextColor(R.id.item_text_ping, Color.parseColor("#3B55F0"));

        }
        // A null name or country skips the update and leaves the view's current content.
        if (item.getAddress_name() != null) {
            holder.setText(R.id.tv_item_address, item.getAddress_name());
        }
        if (item.getCountry() != null) {
            holder.setImageResource(R.id.iv_item_country, CountryIcoUtil.getRes(item.getCountry()));

        }

        // Fills the ping into the text_msecond format string.
        holder.setText(R.id.item_text_ping, String.format(mContext.getString(R.string.text_msecond), item.getPing()));
    }
}
