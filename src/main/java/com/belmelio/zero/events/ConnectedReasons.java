/*
 * Reasons for a connection attempt, passed into PrepareVpnActivity.getIntent.
 */
package com.belmelio.zero.events;

public enum ConnectedReasons {

    INITIAL_CONNECTION, AUTO_RECONNECTION, APP_RECONNECTION

}
