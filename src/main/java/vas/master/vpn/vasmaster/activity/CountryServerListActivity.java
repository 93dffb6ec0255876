/*
 * Lists the servers returned by the API and hands a tapped one back to the caller. The list is
 * fetched in loadData, the last step of BaseActivity's onCreate, so the RecyclerView set up in
 * initializeViews is already in place when the response arrives on the main thread. The static
 * setResult packs the chosen server into the result Intent and finishes the activity.
 */
package vas.master.vpn.vasmaster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import vas.master.vpn.vasmaster.R;
import vas.master.vpn.vasmaster.RecyclerViewDecoration;
import vas.master.vpn.vasmaster.adapter.CountryServerListAdapter;
import vas.master.vpn.vasmaster.api.GlobalHttpUtil;
import vas.master.vpn.vasmaster.api.UnifySubscriber;
import vas.master.vpn.vasmaster.base.BaseActivity;
import vas.master.vpn.vasmaster.http.BaseAppResponse;
import vas.master.vpn.vasmaster.model.BeanModel;

/**
 * The API's servers; a tapped one goes back to the dashboard (request code 0).
 */
public class CountryServerListActivity extends BaseActivity {
    private RecyclerView recyclerView;

    /**
     * Hands the server back as "ssurl" (still xorPass-encoded), "address_name" and "country".
     */
    public static void setResult(Context context, BeanModel.DetailVpn item) {
        // The context passed in must be this activity or another Activity; any other Context fails
        // the cast with a ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        intent.putExtra("ssurl", item.getSs_url());
        intent.putExtra("address_name", item.getAddress_name());
        intent.putExtra("country", item.getCountry());
        // The extras ride on RESULT_OK; finish() then returns control to the activity that started
        // this one.
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_server_list;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recyclerview_server);
        // The adapter is not set here; it is created only once the server list has arrived in
        // onNext.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void setData() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void loadData() {
        GlobalHttpUtil.getServerList(this).subscribe(new UnifySubscriber<BaseAppResponse<List<BeanModel.DetailVpn>>>() {
            // Nothing to do on completion; failures are handled by UnifySubscriber.onError, which
            // logs them and leaves the list empty.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(BaseAppResponse<List<BeanModel.DetailVpn>> response) {
                List<BeanModel.DetailVpn> servers = response.data;
                // The decoration is built with the row count of this response, and onNext runs
                // once per request, so one decoration is added per load.
                recyclerView.addItemDecoration(new RecyclerViewDecoration(CountryServerListActivity.this, servers.size()));
                recyclerView.setAdapter(new CountryServerListAdapter(CountryServerListActivity.this, R.layout.item_country_server, servers));
            }
        });
    }
}
