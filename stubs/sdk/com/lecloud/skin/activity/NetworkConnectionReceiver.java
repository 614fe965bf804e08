// Stand-in for the LeCloud player skin: tells its listener when the network connection comes or goes.
package com.lecloud.skin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lecloud.sdk.utils.NetworkUtils;
import com.lecloud.skin.ui.utils.UIPlayContext;

public class NetworkConnectionReceiver extends BroadcastReceiver {

    public interface OnNetWorkChangeListener {
        void onNetWorkChange(boolean connected);
    }

    private final Context context;
    private UIPlayContext uiPlayContext;
    private OnNetWorkChangeListener listener;
    private boolean registered;

    public NetworkConnectionReceiver(Context context) {
        this.context = context;
    }

    public void attachUIPlayContext(UIPlayContext uiPlayContext) {
        this.uiPlayContext = uiPlayContext;
    }

    public void setNetWorkListener(OnNetWorkChangeListener listener) {
        this.listener = listener;
    }

    /** Registering twice, or unregistering when not registered, changes nothing. */
    public void registerReceiver() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void unregisterReceiver() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNetWorkChange(NetworkUtils.hasConnect(context));
        }
    }
}
