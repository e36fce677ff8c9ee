/*
 * Implements AFZero by driving a VPN through the shared ZeroBus event bus. initialize must run
 * first: until then, connect and disconnect throw IllegalStateException, and isConnected reports
 * false. connect opens PrepareVpnActivity with the initial-connection reason, disconnect posts a
 * stop event, and isConnected reads the flag that the boot receiver also consults.
 */
package com.belmelio.zero;

import android.content.Context;

import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.zero.activities.PrepareVpnActivity;
import com.belmelio.zero.events.ConnectedReasons;
import com.belmelio.zero.events.ZeroInitializedEvent;
import com.belmelio.zero.events.ZeroStopVpnEvent;

import org.greenrobot.eventbus.EventBus;

public class AFZeroImpl implements AFZero {

    private boolean mInitialized;
    private EventBus mEventBus;

    public AFZeroImpl() {
        this.mInitialized = false;
        this.mEventBus = ZeroBus.getBus();
    }


    /**
     * Replaces the global ZeroBus bus, which affects every later caller of ZeroBus.getBus, not
     * just this instance.
     */
    public AFZeroImpl(EventBus bus, boolean bInitialized) {
        this();
        ZeroBus.setEventBus(bus);
        this.mEventBus = ZeroBus.getBus();
        this.mInitialized = bInitialized;
    }

    @Override
    public void initialize(Context context) {
        mInitialized = true;
        mEventBus.post(new ZeroInitializedEvent(true));
    }

    @Override
    public void connect(Context context) {
        if (!mInitialized) {
            throw new IllegalStateException("AFZero is not initialized. Call initialize(context) first");
        }
        context.startActivity(PrepareVpnActivity.getIntent(ConnectedReasons.INITIAL_CONNECTION, context));
    }

    @Override
    public void disconnect(Context context) {
        if (!mInitialized) {
            throw new IllegalStateException("AFZero is not initialized. Call initialize(context) first");
        }
        mEventBus.post(new ZeroStopVpnEvent());
    }

    @Override
    public boolean isConnected(Context context) {
        return mInitialized && PreferenceUtil.getBoolean(AFZeroBootCompletedReceiver.IS_CONNECTED_PREF,false);
    }


}
