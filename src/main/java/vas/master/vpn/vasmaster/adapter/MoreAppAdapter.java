/*
 * Lists other apps in a RecyclerView. setList swaps in a list and redraws. Each row loads its icon
 * from a URL with Glide, shows the app name, and opens the app link with ACTION_VIEW when tapped.
 */
package vas.master.vpn.vasmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.model.MoreAppModel;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.ItemListHolder> {
    private Context context;
    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater layoutInflater;
    private ArrayList<MoreAppModel> moreAppModelArrayList;

    public MoreAppAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list and redraws; passing null empties the view.
     */
    public void setList(ArrayList<MoreAppModel> moreAppModelArrayList) {
        this.moreAppModelArrayList = moreAppModelArrayList;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ItemListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemListHolder(layoutInflater.inflate(R.layout.list_moreapp, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemListHolder holder, int position) {
        // Final so the click listener below can read this row's model.
        final MoreAppModel data = moreAppModelArrayList.get(position);

        // The launcher icon is shown while loading and stays if the image fails.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round);
        Glide.with(context)
                .load(data.getImg_url())
                .apply(options)
                .into(holder.ivAppIcon);
        holder.tvAppName.setText(data.getApp_name());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is parsed as given and handed to whatever app handles ACTION_VIEW for
                // it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getApp_link()));
                context.startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With no list set yet, reports zero rows so binding never runs.
        return moreAppModelArrayList == null ? 0 : moreAppModelArrayList.size();
    }

    public class ItemListHolder extends RecyclerView.ViewHolder {
        private ImageView ivAppIcon;
        private TextView tvAppName;

        public ItemListHolder(View itemView) {
            super(itemView);
            ivAppIcon = itemView.findViewById(R.id.iv_app_img);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            // Selecting the name lets a marquee ellipsize scroll long names, when the layout
            // enables one.
            tvAppName.setSelected(true);
        }
    }
}
