/*
 * An Android service that creates one AirFoxMobileCoreBinder in onCreate and returns that same
 * instance from onBind, so all bound clients share its state.
 */
package com.belmelio.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AirFoxMobileCoreLocal extends Service {

    private AirFoxMobileCoreBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new AirFoxMobileCoreBinder(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

}
