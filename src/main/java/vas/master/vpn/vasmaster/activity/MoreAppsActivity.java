package vas.master.vpn.vasmaster.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * TODO(lists): the other apps (issue 8).
 */
public class MoreAppsActivity extends AppCompatActivity {
}
