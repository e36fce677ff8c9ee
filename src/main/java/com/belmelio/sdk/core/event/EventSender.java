/*
 * Defines how a batch of events for one app key is sent.
 */
package com.belmelio.sdk.core.event;

import android.os.RemoteException;

import java.util.List;

public interface EventSender {
    void sendEvents(List<Event> events, String appUuid) throws RemoteException;
}
