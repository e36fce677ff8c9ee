/*
 * Exercises three paths of the SDK under Robolectric without any backend: an api() call reaching
 * the core binder through the bound service, an event saved and then read back from the events
 * database, and credentials saved to preferences in encrypted form. setUp initializes the SDK and
 * registers the core services' binders before each test. The first two tests wait with
 * CoreServiceHost.await because their calls complete on other threads.
 */
package com.belmelio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmelio.sdk.core.event.Event;
import com.belmelio.sdk.core.event.UserEventsDatabaseHelper;
import com.belmelio.sdk.core.security.CredentialManager;
import com.belmelio.sdk.core.util.PreferenceUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AirFoxMobileSdkTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        AirFoxMobileSdk.initialize(mApp, mApp.getPackageName(), true);
        // Registers the service binders after initialize, so the api() calls below have services
        // to bind to.
        CoreServiceHost.bind(mApp);
    }

    @Test
    public void apiCallReachesTheCoreBinderThroughTheBoundService() throws Exception {
        PreferenceUtil.putString("mgen_customer_uuid", "c-1");

        AirFoxMobileSdk.api().logout("app");

        // logout completes asynchronously, so this runs the main looper for up to 20 seconds until
        // the customer uuid set above is gone.
        assertTrue(CoreServiceHost.await(() -> !PreferenceUtil.hasPreference("mgen_customer_uuid"), 20000));
    }

    @Test
    public void savedEventIsReadBackAsNotSynced() throws Exception {
        AirFoxMobileSdk.api().saveEvent("app", "offer_click", "cpi", "offer 7", 42L, 1700000000000L);

        assertTrue(CoreServiceHost.await(() -> !UserEventsDatabaseHelper.getInstance().getNotSyncedEvents(10).isEmpty(), 20000));
        // Reads the list again after the wait, so the asserts check the stored row itself.
        List<Event> events = UserEventsDatabaseHelper.getInstance().getNotSyncedEvents(10);
        assertEquals(1, events.size());
        assertEquals("offer_click", events.get(0).getName());
        assertEquals("cpi", events.get(0).getType());
        assertEquals("offer 7", events.get(0).getExtra());
        // The cast makes the call use assertEquals(long, long).
        assertEquals(42L, (long) events.get(0).getExtraLong());
    }

    @Test
    public void credentialsAreStoredEncryptedAndReadBack() {
        CredentialManager.saveCredentials("user-1", "s3cret");

        String stored = PreferenceUtil.getString("mgen_auth_secret", "");
        // The stored value must not be the plain secret and must not contain it, yet
        // CredentialManager must still return the original secret.
        assertNotEquals("s3cret", stored);
        assertFalse(stored.contains("s3cret"));
        assertEquals("user-1", CredentialManager.getAuthUser());
        assertEquals("s3cret", CredentialManager.getAuthSecret());
    }
}
