package in.oku.management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import in.oku.broex.OkuAppCompatActivity;
import unnamed.AppUtils;

/**
 * A screen built in fixed steps: once its layout is set, its views, toolbar, listeners and data are set up in
 * that order. While it is started it is told when the device goes on or off line.
 */
public class OkuAppCompatStructuredActivity extends OkuAppCompatActivity {

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.isNetworkAvailable(context)) {
                onConnected();
            } else {
                onDisconnected();
            }
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
        initToolbar();
        initListeners();
        setListeners();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityReceiver);
        super.onStop();
    }

    public void initViews() {
    }

    public void initToolbar() {
    }

    public void initListeners() {
    }

    public void setListeners() {
    }

    public void initData() {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }
}
