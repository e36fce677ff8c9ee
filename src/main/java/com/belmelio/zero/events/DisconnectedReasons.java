/*
 * Reasons carried by ZeroDisconnectedEvent; USER_BLOCKED marks refused VPN consent.
 */
package com.belmelio.zero.events;

public enum DisconnectedReasons {

    APPLICATION_DISCONNECT, NO_INTERNET_ACCESS, USER_BLOCKED

}
