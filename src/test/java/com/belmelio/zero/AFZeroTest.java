/*
 * Robolectric tests that drive the VPN library the way a host app would, then check what it
 * reports: the connect and disconnect reasons posted on ZeroBus, isConnected, the VPN
 * notification, and the boot receiver's decision to restart the service. Before each test a new
 * EventBus is installed and this object is registered on it, so the two subscriber methods collect
 * reasons, in order, into events. connect() performs the host's part that Robolectric only
 * records. It starts the recorded PrepareVpnActivity and then the recorded AFZeroVpnService, with
 * consent already granted, and keeps idling the main looper until a notification shows. tearDown
 * depends on the service field that connect() sets.
 */
package com.belmelio.zero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.CoreServiceHost;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.zero.activities.PrepareVpnActivity;
import com.belmelio.zero.events.ConnectedReasons;
import com.belmelio.zero.events.DisconnectedReasons;
import com.belmelio.zero.events.ZeroConnectedEvent;
import com.belmelio.zero.events.ZeroDisconnectedEvent;
import com.belmelio.zero.services.AFZeroVpnService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {TunDevice.Builder.class, TunDevice.Service.class})
public class AFZeroTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Synchronized because, in EventBus's default POSTING mode, subscribers run on whatever thread
    // posts the event, and that need not be the test thread.
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    // The activity passed to every connect, disconnect and isConnected call.
    private Activity caller;
    // A fresh AFZeroImpl each test that has not been initialized, which
    // connectBeforeInitializeThrows relies on.
    private AFZero zero;
    // Set only by connect(); it stays null in tests that never connect, and tearDown then skips
    // it.
    private ServiceController<AFZeroVpnService> service;

    // Both subscribers store only the reason, so assertions compare an ordered list of
    // ConnectedReasons and DisconnectedReasons values.
    @Subscribe
    public void onConnected(ZeroConnectedEvent event) {
        events.add(event.getReason());
    }

    @Subscribe
    public void onDisconnected(ZeroDisconnectedEvent event) {
        events.add(event.getReason());
    }

    @Before
    public void setUp() throws Exception {
        // the app's SDK, whose preferences keep Zero's connected flag; it binds its core service on
        // its own thread, once per process: let that finish, or it holds the SDK's thread for later tests
        AirFoxMobileSdk.initialize(app, app.getPackageName(), false);
        CoreServiceHost.bind(app);
        // A false result from awaitBound fails setUp here rather than in a later test.
        assertTrue(CoreServiceHost.awaitBound());
        // A new bus per test, so no subscriber or event from an earlier test can reach this one;
        // registering after the swap puts this object on the new bus.
        ZeroBus.setEventBus(new EventBus());
        ZeroBus.getBus().register(this);
        caller = Robolectric.setupActivity(Activity.class);
        zero = new AFZeroImpl();
    }

    /** connect with consent already given, then the host starts the activity and the service it asks for. */
    private void connect() throws Exception {
        // initialize has to come first; connect without it throws IllegalStateException, as the
        // last test expects.
        zero.initialize(app);
        // A null result from VpnService.prepare means the user has already consented, so the
        // activity can go straight on to starting the service.
        ShadowVpnService.setPrepareResult(null);
        zero.connect(caller);
        // Robolectric only records startActivity; building the recorded intent and running setup
        // plays the system's part.
        Robolectric.buildActivity(PrepareVpnActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The recorded start of the service is replayed as create plus onStartCommand with flags 0
        // and startId 1.
        service = Robolectric.buildService(AFZeroVpnService.class, nextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Polls up to 500 times 10 ms, about 5 s, idling the main looper each round so that work
        // posted from other threads runs; it stops at the first notification shown.
        for (int i = 0; i < 500 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** ends the worker thread of a VPN left running */
    @After
    public void tearDown() {
        // A service that stopped itself is skipped; any other is destroyed so its worker thread
        // ends.
        if (service != null && !shadowOf(service.get()).isStoppedBySelf())
            service.destroy();
    }

    /** Robolectric records bindService (the SDK binding its core service) among started services too. */
    private Intent nextStartedService() {
        Intent intent;
        // getNextStartedService consumes the recorded queue, so each call moves past what earlier
        // calls read; null means no started service with a component is left.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    @Test
    public void connectReachesConnectedEventAndIsConnected() throws Exception {
        connect();

        // Exactly one event, INITIAL_CONNECTION, with no disconnect after it.
        assertEquals(List.of(ConnectedReasons.INITIAL_CONNECTION), events);
        assertTrue(zero.isConnected(caller));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(AFZeroVpnService.VPN_NOTIFICATION_ID) != null);
    }

    @Test
    public void aSecondStartEndsTheFirstWorkerAndItsInterface() throws Exception {
        connect();
        // The worker thread is read through reflection from the private field mThread, taken from
        // the first start.
        Field worker = AFZeroVpnService.class.getDeclaredField("mThread");
        worker.setAccessible(true);
        Thread first = (Thread) worker.get(service.get());

        // A second onStartCommand with startId 2; the first worker is expected to end within the 1
        // s join.
        service.startCommand(0, 2);
        first.join(1000);
        assertFalse(first.isAlive());
        // The service is still running here, so the test destroys it itself.
        service.destroy();
    }

    @Test
    public void disconnectStopsTheServiceAndPostsApplicationDisconnect() throws Exception {
        connect();

        // disconnect is expected to make the service call stopSelf; Robolectric does not destroy
        // it on stopSelf, so the test does.
        zero.disconnect(caller);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        assertEquals(List.of(ConnectedReasons.INITIAL_CONNECTION, DisconnectedReasons.APPLICATION_DISCONNECT), events);
        assertFalse(zero.isConnected(caller));
        // Zero notifications remain, so the VPN notification was removed.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void theNotificationsIntentStopsTheVpn() throws Exception {
        connect();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(AFZeroVpnService.VPN_NOTIFICATION_ID);

        // The intent saved in the notification's PendingIntent is delivered straight to
        // onStartCommand, as tapping it would start the service.
        service.get().onStartCommand(shadowOf(notification.contentIntent).getSavedIntent(), 0, 2);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(zero.isConnected(caller));
    }

    @Test
    public void refusedConsentPostsUserBlockedAndClearsTheFlag() {
        zero.initialize(app);
        // The connected flag is preset to true so the test can show that refusing consent clears
        // it.
        PreferenceUtil.putBoolean(AFZeroBootCompletedReceiver.IS_CONNECTED_PREF, true);
        // A non-null prepare result means consent is still needed, so the activity must open the
        // consent screen for a result.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));

        zero.connect(caller);
        PrepareVpnActivity activity = Robolectric.buildActivity(PrepareVpnActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // OK on the activity's first dialog leads it to start the consent screen for a result.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.vpn_dial_ok).performClick();
        // RESULT_CANCELED stands for the user refusing on the consent screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // USER_BLOCKED is already posted here, before the second dialog is dismissed.
        assertEquals(List.of(DisconnectedReasons.USER_BLOCKED), events);
        // The latest dialog is now the one shown after the refusal; its OK is expected to finish
        // the activity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.vpn_dial_ok).performClick();

        assertFalse(zero.isConnected(caller));
        assertTrue(activity.isFinishing());
        assertNull(nextStartedService());
    }

    @Test
    public void bootRestartsTheServiceOnlyWhenConnectedWithConsent() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        ShadowVpnService.setPrepareResult(null);
        // Broadcasts are delivered on the main looper, hence the idle; first case: the connected
        // flag has not been set in this test, so nothing starts.
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedService());

        // Second case: the flag is set but consent is missing, so nothing starts.
        PreferenceUtil.putBoolean(AFZeroBootCompletedReceiver.IS_CONNECTED_PREF, true);
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedService());

        // Third case: the flag is set and consent is granted, so the service is started.
        ShadowVpnService.setPrepareResult(null);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AFZeroVpnService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test(expected = IllegalStateException.class)
    public void connectBeforeInitializeThrows() {
        zero.connect(caller);
    }
}
