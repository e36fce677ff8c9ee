package com.belmelio.datarewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belmelio.backend.BackendStandIn;
import com.belmelio.datarewards.activity.HomeActivity;
import com.belmelio.datarewards.model.SignUpModel;
import com.belmelio.sdk.core.CoreServiceHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import galbeza.framework.asyncmanager.ServiceFactory;
import galbeza.framework.utility.Preferences;

/**
 * The host's part for the app's screens (HostedDataRewardsApp has started the backend stand-in,
 * routed Ion to it and bound the core service before DataRewardsApp's own onCreate): a signed-in
 * user (no screen of the app signs in: done with the app's own sign-up tasks 10 and 11, the
 * one-time password read from the stand-in as the user reads the SMS), then the start-up's user
 * steps; activities built as the app starts them.
 */
public class AppHost {
    public static final String MDN = "15555550100";

    public final Application app = RuntimeEnvironment.getApplication();
    public BackendStandIn backend = HostedDataRewardsApp.backend;
    /**
     * Every activity built by start is kept here, so stop can destroy the ones still alive and
     * controller can find them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Signs the user in and runs the start-up again (not awaited). */
    public AppHost signIn() throws Exception {
        // Sticky events left by an earlier start-up would otherwise satisfy the waits meant for
        // this one.
        EventBus.getDefault().removeAllStickyEvents();
        // The sign-up tasks send the app UUID, so initialization must finish before they run.
        await(DataRewardsInitializer::isInitialized);
        task(10, SignUpModel.class, DataRewardsInitializer.getAppUuid(), app.getPackageName(), MDN);
        // Must run after task 10: the password read here belongs to the sign-up just sent for MDN.
        task(11, SignUpModel.class, DataRewardsInitializer.getAppUuid(), backend.otp(MDN));
        Preferences.saveData("Phone", MDN); // the number the sign-in screen would keep for the recharge screen
        // Runs only once the sign-up answer and the phone number are saved.
        DataRewardsInitializer.initAfterOTP();
        return this;
    }

    /** Closes the screens and the backend. */
    public void stop() {
        for (ActivityController<?> controller : controllers) {
            // A test may already have destroyed an activity, and destroying it a second time would
            // fail.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        // The backend is stopped after the screens, so no screen is left calling a closed server.
        backend.stop();
    }

    /** Runs a ServiceFactory task as a screen does, off the main thread, and returns its result. */
    public Object task(int taskCode, Object... params) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Screens run tasks off the main thread. Running the task on this thread would block the
        // looper that await keeps turning.
        Thread thread = new Thread(() -> {
            try {
                result.set(ServiceFactory.getInstance(taskCode).getData(params));
            } catch (Exception e) {
                // This ends only the worker thread. The result stays null, so task returns null
                // rather than throwing.
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        // The main looper keeps turning while the task runs, since the task may post work to it.
        await(() -> !thread.isAlive());
        return result.get();
    }

    /** Runs the main looper until the condition holds (40 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 40000 ms is 40 s. A false result means the condition never held within that time.
        if (!CoreServiceHost.await(condition, 40000)) throw new AssertionError("timed out");
    }

    /** The next activity the app started (Robolectric only records it), built and shown. */
    public <T extends Activity> T next() throws Exception {
        return start(nextIntent());
    }

    /** The next activity the app started with a component (links and installs are passed over). */
    public Intent nextIntent() throws Exception {
        while (true) {
            // Started activities are only queued by Robolectric, so this waits until one is
            // recorded.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent.getComponent() != null) return intent;
            System.out.println("   (the app starts " + intent + ")");
        }
    }

    /** Class name of the next activity the app started, without building it. */
    public String nextStarted() throws Exception {
        // The intent is consumed, so a later next() or nextIntent() sees the one after it.
        return nextIntent().getComponent().getClassName();
    }

    /** Splash, then the Home screen it opens once the start-up is done. */
    public HomeActivity home() throws Exception {
        launch();
        return next();
    }

    /** Title and message of the latest dialog. */
    public static String dialog() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getTitle() + ": " + dialog.getMessage();
    }

    /** The controller of an activity built here, to pause and resume it as the device does. */
    public ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Compares by identity, so only the very instance built here matches.
            if (controller.get() == activity) return controller;
        }
        throw new AssertionError("not built here: " + activity);
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) throws Exception {
        // An unchecked cast: a caller expecting another activity type fails with
        // ClassCastException only where it uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        // setup runs create, start, postCreate, resume and visible, so the activity is shown
        // before it is returned.
        return controller.setup().get();
    }

    /** The shown tab fragment of this type. */
    public <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // If several fragments share the type, the first one the manager lists wins.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The launcher activity, as the device's home screen starts it. */
    public <T extends Activity> T launch() throws Exception {
        // With no launcher activity the intent is null, and start fails with NullPointerException.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }
}
