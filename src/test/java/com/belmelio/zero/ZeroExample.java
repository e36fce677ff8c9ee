/*
 * A single Robolectric test that narrates one session on the console and asserts nothing.
 * Subscribers registered on ZeroBus print every initialized, connected and disconnected event as
 * it arrives. The session runs in order: initialize, connect with consent accepted on the system
 * screen, start the recorded service, and wait for its notification. It then prints the
 * notification's title and text, disconnects, and finally connects again with consent refused and
 * prints the error dialog. The connect helper and nextStartedService consume Robolectric's queues
 * of recorded activity and service starts, so each step reads only the intents produced since the
 * previous one.
 */
package com.belmelio.zero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.zero.activities.PrepareVpnActivity;
import com.belmelio.zero.events.ZeroConnectedEvent;
import com.belmelio.zero.events.ZeroDisconnectedEvent;
import com.belmelio.zero.events.ZeroInitializedEvent;
import com.belmelio.zero.services.AFZeroVpnService;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Runs the Zero library as an app would: the caller's part (initialize, connect, disconnect) and the
 * host's part that Robolectric only records (starting the activity and service the library asks for,
 * the system consent screen, destroying a service that stopped itself).
 * Run: mvn -q test -Dtest=ZeroExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {TunDevice.Builder.class, TunDevice.Service.class})
public class ZeroExample {

    private final Application app = RuntimeEnvironment.getApplication();

    // The initialized event is printed only here; AFZeroTest never subscribes to it.
    @Subscribe
    public void onInitialized(ZeroInitializedEvent event) {
        System.out.println("ZeroBus: ZeroInitializedEvent initialized=" + event.isInitialized());
    }

    @Subscribe
    public void onConnected(ZeroConnectedEvent event) {
        System.out.println("ZeroBus: ZeroConnectedEvent " + event.getReason());
    }

    @Subscribe
    public void onDisconnected(ZeroDisconnectedEvent event) {
        System.out.println("ZeroBus: ZeroDisconnectedEvent " + event.getReason());
    }

    @Test
    public void run() throws Exception {
        // the app's SDK, whose preferences keep Zero's connected flag
        AirFoxMobileSdk.initialize(app, app.getPackageName(), false);
        // Registered on whatever bus ZeroBus already holds, and before initialize, so an event
        // posted during initialize is printed.
        ZeroBus.getBus().register(this);
        Activity caller = Robolectric.setupActivity(Activity.class);
        AFZero zero = new AFZeroImpl();
        zero.initialize(app);
        // VpnService.prepare answers with the system consent screen until the user has accepted it
        ShadowVpnService.setPrepareResult(new Intent().setClassName("com.android.vpndialogs",
                "com.android.vpndialogs.ConfirmDialog"));

        System.out.println("-- connect");
        // RESULT_OK stands for the user accepting on the consent screen, after which the activity
        // is expected to ask for the service.
        connect(zero, caller, Activity.RESULT_OK);
        // The intent must exist with a component; if it did not, getComponent would throw and end
        // the run.
        Intent start = nextStartedService();
        System.out.println("started service: " + start.getComponent().getShortClassName());
        ServiceController<AFZeroVpnService> service =
                Robolectric.buildService(AFZeroVpnService.class, start).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Waits at most 200 times 20 ms, about 4 s, idling the main looper between checks, until
        // any notification is shown.
        for (int i = 0; i < 200 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("isConnected: " + zero.isConnected(caller));
        // Looked up by the service's notification id; the extras hold the title and text printed
        // next.
        Notification notification = shadowOf(manager).getNotification(AFZeroVpnService.VPN_NOTIFICATION_ID);
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT));

        System.out.println("-- disconnect");
        zero.disconnect(caller);
        // Robolectric does not destroy a service that calls stopSelf, so the host step is done by
        // hand.
        if (shadowOf(service.get()).isStoppedBySelf()) {
            System.out.println("service stopped itself; destroying it");
            service.destroy();
        }
        System.out.println("isConnected: " + zero.isConnected(caller)
                + ", notifications shown: " + shadowOf(manager).size());

        System.out.println("-- connect, consent refused");
        // The prepare result set above still asks for consent, so the consent screen is shown
        // again and is refused this time.
        PrepareVpnActivity activity = connect(zero, caller, Activity.RESULT_CANCELED);
        // The latest dialog is now the error shown after the refusal, not the access dialog from
        // the helper.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + text(error, R.id.vpn_dial_title) + " / " + text(error, R.id.vpn_dial_message));
        error.findViewById(R.id.vpn_dial_ok).performClick();
        System.out.println("activity finished: " + activity.isFinishing()
                + ", isConnected: " + zero.isConnected(caller));
        // Unregistered so this object stays off ZeroBus's bus once the run ends.
        ZeroBus.getBus().unregister(this);
    }

    /** Robolectric records bindService (the SDK binding its core service) among started services too. */
    private Intent nextStartedService() {
        // Skips recorded intents without a component, which are the binds; null means none with a
        // component is left.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** connect, then the activity it starts, its dialog's OK, and the user's answer on the consent screen. */
    private PrepareVpnActivity connect(AFZero zero, Activity caller, int consentResult) {
        // connect records the start of PrepareVpnActivity; the next line takes that intent from
        // the queue.
        zero.connect(caller);
        Intent prepare = shadowOf(app).getNextStartedActivity();
        System.out.println("started activity: " + prepare.getComponent().getShortClassName());
        PrepareVpnActivity activity = Robolectric.buildActivity(PrepareVpnActivity.class, prepare).setup().get();
        // The access dialog that the activity shows on setup, before any consent screen.
        AlertDialog access = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + text(access, R.id.vpn_dial_title) + " / " + text(access, R.id.vpn_dial_message));
        // OK on the access dialog makes the activity call startActivityForResult with the prepare
        // intent.
        access.findViewById(R.id.vpn_dial_ok).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("consent screen: " + consent.getComponent().getShortClassName()
                + (consentResult == Activity.RESULT_OK ? ", user accepts" : ", user refuses"));
        // Delivers onActivityResult to the activity with the chosen result code and no data.
        shadowOf(activity).receiveResult(consent, consentResult, null);
        return activity;
    }

    // Reads the text of a TextView inside the dialog; the view with this id must be a TextView or
    // the cast fails.
    private static CharSequence text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }
}
