/*
 * Classifies the device's active network by asking ConnectivityManager for it and mapping its type
 * to one of five states, each with a lowercase status string.
 */
package com.belmelio.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current network connectivity
 */
public class InternetUtil {

    public enum Connectivity {
        OFFLINE("offline"),
        WIFI("wifi"),
        MOBILE("mobile"),
        ETHERNET("ethernet"),
        OTHER("other");

        /**
         * Text form of the state, e.g. "wifi" for WIFI.
         */
        private final String mStatus;

        Connectivity(String status) {
            mStatus = status;
        }

        public String getStatus() {
            return mStatus;
        }
    }

    public static Connectivity getNetworkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No ConnectivityManager, no active network, or a network not yet connected all count as
        // offline.
        if (info == null || !info.isConnected())
            return Connectivity.OFFLINE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return Connectivity.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return Connectivity.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return Connectivity.ETHERNET;
            // Other network types, such as VPN or Bluetooth, land here.
            default:
                return Connectivity.OTHER;
        }
    }
}
