/*
 * Robolectric test of CheckSim, whose constructor checks the SIM straight away. With a serial
 * number it calls the listener's onSimVerified with the task code and that serial; with an empty
 * one it shows the sim_not_found dialog instead. The listener writes "taskCode:serial" into
 * verified, so one string shows whether and how it was called. setUp prepares a resumed AppCompat
 * activity with READ_PHONE_STATE granted.
 */
package galbeza.framework.UIUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.CoreServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import galbeza.framework.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckSimTest {

    private AppCompatActivity activity;
    /**
     * Null until onSimVerified runs; the test resets it to null between the two cases.
     */
    private String verified;

    private final CheckSim.SimListener listener = new CheckSim.SimListener() {
        @Override
        public void onSimVerified(int taskCode, String simSerialNumber) {
            verified = taskCode + ":" + simSerialNumber;
        }

        @Override
        public void onSimError() {
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        CoreServiceHost.bind(app);
        AirFoxMobileSdk.initialize(app, app.getPackageName(), false);
        // Reading the SIM serial number requires READ_PHONE_STATE on Android, so it is granted up
        // front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because an AppCompatActivity throws IllegalStateException
        // on create without an AppCompat theme.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the core service binding started in setUp; a false result fails the test
        // instead of leaving the binding to a later one.
        assertTrue(CoreServiceHost.awaitBound());
    }

    @Test
    public void simSerialGoesToTheListenerElseTheSimNotFoundDialogShows() {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimSerialNumber("89014103211118510720");
        // The listener is called during construction, so verified is already set on the next line.
        new CheckSim(activity, 3, listener);
        assertEquals("3:89014103211118510720", verified);
        // No dialog on success.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        verified = null;
        // An empty serial number counts as no SIM: no callback, and the sim_not_found dialog is
        // shown.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimSerialNumber("");
        new CheckSim(activity, 3, listener);
        assertNull(verified);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sim_not_found), shadowOf(dialog).getMessage().toString());
    }
}
