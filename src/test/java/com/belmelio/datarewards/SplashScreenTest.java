/*
 * Checks that the splash screen shows the start-up error and recovers. After logout and with the
 * backend stopped, the launched splash shows an error naming the backend host and a retry button.
 * Once a new backend is started and routed, retry opens HomeActivity and finishes the splash.
 */
package com.belmelio.datarewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.belmelio.backend.BackendStandIn;
import com.belmelio.datarewards.activity.HomeActivity;
import com.belmelio.datarewards.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedDataRewardsApp.class)
public class SplashScreenTest extends ScreenTest {

    @Test
    public void splashShowsTheStartUpErrorAndOpensHomeAfterRetry() throws Exception {
        AppHost.await(DataRewardsInitializer::isInitialized);
        // Logged out, the launched splash has to run start-up again.
        DataRewardsInitializer.logout(host.app);
        host.backend.stop();

        SplashActivity splash = host.launch();
        View retry = splash.findViewById(R.id.btn_retry);
        AppHost.await(retry::isShown);
        // The error text names the backend host that could not be reached.
        assertTrue(text(splash.getWindow().getDecorView(), R.id.tv_error).contains("rewards-backend.example"));

        // A fresh backend instance must be routed to the app before retry can reach it.
        host.backend = BackendStandIn.start();
        host.backend.route(host.app);
        retry.performClick();
        AppHost.await(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
