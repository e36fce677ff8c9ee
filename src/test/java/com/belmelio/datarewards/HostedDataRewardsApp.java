package com.belmelio.datarewards;

import android.provider.Settings;

import com.belmelio.backend.BackendStandIn;
import com.belmelio.sdk.core.CoreServiceHost;
import com.belmelio.sdk.core.util.network.DataUsageRecorder;
import com.belmelio.sdk.core.util.network.NetworkStatsRecorder;

import java.io.IOException;

/**
 * DataRewardsApp with the host's part done before its own onCreate starts the SDK: the device's
 * ANDROID_ID set, the backend stand-in started and routed, the core services bound.
 */
public class HostedDataRewardsApp extends DataRewardsApp {

    /**
     * Static so tests can reach the backend this app process started; StartUpTest reads it in
     * setUp.
     */
    static BackendStandIn backend;

    @Override
    public void onCreate() {
        // All of this must come before super.onCreate(), which starts the SDK; moved after it, the
        // SDK would start without the device id, the routed backend or the bound services.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try {
            backend = BackendStandIn.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        backend.route(this);
        CoreServiceHost.bind(this);
        super.onCreate();
        // a new process: the SDK's recorders start from this app's storage, not an earlier test's
        NetworkStatsRecorder.getInstance().reset();
        DataUsageRecorder.getInstance().reset();
    }
}
