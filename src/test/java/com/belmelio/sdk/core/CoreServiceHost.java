package com.belmelio.sdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric, which does not create bound services: creates the SDK's core
 * services and hands their binders to bindService; and waits for background work while the main
 * looper runs.
 */
public final class CoreServiceHost {

    private CoreServiceHost() {}

    public static void bind(Application app) {
        register(app, AirFoxMobileCoreLocal.class);
        register(app, AirFoxMobileCoreRemote.class);
    }

    private static void register(Application app, Class<? extends Service> serviceClass) {
        // The action is the class name and the package is the app's; onBind gets this same intent.
        Intent intent = new Intent(serviceClass.getName()).setPackage(app.getPackageName());
        // One instance per service is created here, and its binder is handed to every bindService
        // for that component.
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(intent));
    }

    /**
     * Runs the main looper until a call through the SDK's core connection has its service, so that
     * no binding is left waiting on a main looper that no longer runs (the connection lives on
     * across tests).
     */
    public static boolean awaitBound() throws Exception {
        AtomicBoolean connected = new AtomicBoolean();
        CoreConnectionBase core = CoreConnectionLocal.getInstance();
        // call runs only once the connection has its service, so the flag marks the binding as
        // done.
        core.submit(core.new RemoteRunnable() {
            @Override
            protected void call(IAirFoxMobileCore conn) {
                connected.set(true);
            }
        });
        return await(connected::get, 20000);
    }

    /** Runs the main looper until the condition holds; false after the time-out. */
    public static boolean await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before the clock, so it is tested at least once even with a
        // zero time-out.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                return false;
            // idle runs posted main-thread work such as connection callbacks; the sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }
}
