/*
 * Reports whether the device has a usable active network, and whether that active network is
 * Wi-Fi, using ConnectivityManager's active NetworkInfo.
 */
package com.obrinor.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    public static boolean netWorkConnection(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                // No active network, or one reported as unavailable, counts as disconnected; any
                // exception also gives false.
                if (ni != null && ni.isAvailable()) {
                    isConnected = true;
                }
            }
        } catch (Exception e) {
        }
        return isConnected;
    }

    public static boolean isWifi(Context context) {
        boolean isWifi = false;
        ConnectivityManager conMan;
        NetworkInfo networkinfo = null;
        conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkinfo = conMan.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isAvailable()
                && networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        }
        return isWifi;
    }

}
