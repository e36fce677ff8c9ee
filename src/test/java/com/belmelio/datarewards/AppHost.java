package com.belmelio.datarewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belmelio.backend.BackendStandIn;
import com.belmelio.datarewards.model.SignUpModel;
import com.belmelio.sdk.core.CoreServiceHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import galbeza.framework.asyncmanager.ServiceFactory;

/**
 * The host's part for the app under Robolectric: the backend stand-in routed, the core service
 * bound, a signed-in user (no screen of the app signs in: done with the app's own sign-up tasks 10
 * and 11, the one-time password read from the stand-in as the user would read the SMS), the
 * start-up run, and activities built as the app starts them.
 */
public class AppHost {
    public static final String MDN = "15555550100";

    public final Application app = RuntimeEnvironment.getApplication();
    public BackendStandIn backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Backend up, service bound, user signed in; start-up runs (not awaited). */
    public AppHost start() throws Exception {
        freshProcess();
        backend = BackendStandIn.start();
        backend.route(app);
        CoreServiceHost.bind(app);
        await(DataRewardsInitializer::isInitialized);
        task(10, SignUpModel.class, DataRewardsInitializer.getAppUuid(), app.getPackageName(), MDN);
        task(11, SignUpModel.class, DataRewardsInitializer.getAppUuid(), backend.otp(MDN));
        DataRewardsInitializer.initAfterOTP();
        return this;
    }

    public void stop() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        backend.stop();
    }

    /**
     * Robolectric keeps static state from an earlier test in the same JVM, where a device starts a
     * new process: the start-up's flags are reset and the application created again.
     */
    private void freshProcess() throws Exception {
        Field application = DataRewardsInitializer.class.getDeclaredField("sApplication");
        application.setAccessible(true);
        if (application.get(null) == app) return;
        for (String flag : new String[]{"sInitialized", "sProcessing", "sKiipInitialized", "sConfigRetrieved"}) {
            Field field = DataRewardsInitializer.class.getDeclaredField(flag);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(null)).set(false);
        }
        app.onCreate();
    }

    /** Runs a ServiceFactory task as a screen does, off the main thread, and returns its result. */
    public Object task(int taskCode, Object... params) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(ServiceFactory.getInstance(taskCode).getData(params));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        await(() -> !thread.isAlive());
        return result.get();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        if (!CoreServiceHost.await(condition, 20000)) { for (String s : com.belmelio.sdk.core.util.Logger.getLoggedEntries()) System.out.println("LOG " + s); NotificationEvent ne = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(NotificationEvent.class); if (ne != null) System.out.println("STICKY " + ne.getCode() + " " + ne.getMessage()); throw new AssertionError("timed out"); }
    }

    /** The next activity the app started (Robolectric only records it), built and shown. */
    public <T extends Activity> T next() throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return start(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** The launcher activity, as the device's home screen starts it. */
    public <T extends Activity> T launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }
}
