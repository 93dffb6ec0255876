package vas.master.vpn.vasmaster.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import vas.master.vpn.vasmaster.model.BeanModel;

/**
 * TODO(lists): the server list (issue 7).
 */
public class CountryServerListActivity extends AppCompatActivity {

    public static void setResult(Context context, BeanModel.DetailVpn item) {
    }
}
