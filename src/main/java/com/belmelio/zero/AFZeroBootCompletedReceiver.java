package com.belmelio.zero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.zero.services.AFZeroVpnService;

public class AFZeroBootCompletedReceiver extends BroadcastReceiver {


    /**
     * Written elsewhere to mark a wanted VPN connection, and read by AFZeroImpl.isConnected.
     */
    public static final String IS_CONNECTED_PREF = "com.belmelio.zero.IS_CONNECTED_PREF";

    /**
     * Restarts the VPN service after boot when it was marked connected. VpnService.prepare returns
     * null only when the user's consent is already granted; otherwise nothing starts, because
     * obtaining consent needs an activity.
     */
    @Override
    public void onReceive(Context context, Intent intent){
        if(PreferenceUtil.getBoolean(IS_CONNECTED_PREF, false)) {
            Intent vpnIntent = VpnService.prepare(context.getApplicationContext());
            if (vpnIntent == null) {

                Intent serviceIntent = new Intent(context.getApplicationContext(), AFZeroVpnService.class);
                context.startService(serviceIntent);
            }
        }
    }

}
