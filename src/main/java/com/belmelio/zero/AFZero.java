package com.belmelio.zero;

import android.content.Context;

public interface AFZero {

    /**
     * Initializes AFZero
     *
     * @param context An activity or service context.
     */
    void initialize(Context context);

    /**
     * Connects through the VPN service
     *
     * @param context An activity context.
     */
    void connect(Context context);

    /**
     * Disconnects from the VPN service
     *
     * @param context An activity or service context.
     */
    void disconnect(Context context);

    /**
     * May return a delayed result, since connecting the VPN is asynchronous.
     *
     * @param context An activity or service context.
     * @return true if the VPN connection is marked as connected; otherwise false
     */
    boolean isConnected(Context context);
}
