/*
 * Shows the API's list of other apps. The adapter is created empty in initializeViews and attached
 * at once, so the screen starts with no rows. loadData, run last by BaseActivity, fetches the
 * list, and the response, delivered on the main thread, is handed to the same adapter.
 */
package vas.master.vpn.vasmaster.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.adapter.MoreAppAdapter;
import vas.master.vpn.vasmaster.api.GlobalHttpUtil;
import vas.master.vpn.vasmaster.api.UnifySubscriber;
import vas.master.vpn.vasmaster.base.BaseActivity;
import vas.master.vpn.vasmaster.http.BaseAppResponse;
import vas.master.vpn.vasmaster.model.MoreAppModel;

/**
 * The API's other apps; a tapped one opens its link.
 */
public class MoreAppsActivity extends BaseActivity {
    private MoreAppAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_apps;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_moreapp);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Kept in a field so the asynchronous onNext can reach the adapter already attached to the
        // view.
        adapter = new MoreAppAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setData() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void loadData() {
        GlobalHttpUtil.getMoreApps(this).subscribe(new UnifySubscriber<BaseAppResponse<ArrayList<MoreAppModel>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(BaseAppResponse<ArrayList<MoreAppModel>> response) {
                // The list replaces the adapter's contents; on a failed request onNext never runs
                // and the list stays empty.
                adapter.setList(response.data);
            }
        });
    }
}
