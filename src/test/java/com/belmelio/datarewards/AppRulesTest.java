/*
 * Checks the SDK's entry builders and small app rules under Robolectric with a plain Application,
 * so no backend is routed. setUp binds the core service host and the app's Preferences before each
 * test, and tearDown waits for the host's queued work only when a test created the SDK's api.
 * DataBuilder is checked for its result type and its init flags. DataRewardsBuilder is checked for
 * the order in which it picks an auth mode. BalanceStore's text, CurrencyType's lookup and
 * TabType's ordinal mapping are checked directly.
 */
package com.belmelio.datarewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmelio.datarewards.tab.TabType;
import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.CoreServiceHost;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import galbeza.framework.utility.Preferences;

/** The DataBuilder entry and the rules the app's jobs rest on; the app here is the SDK's caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRulesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Bound before any test builds the SDK, since each build goes through AirFoxMobileSdk and
        // its core services.
        CoreServiceHost.bind(app);
        // BalanceStore and the Preferences calls in the tests read and write this storage, so it
        // must be set up first.
        Preferences.initSharedPreferences(app);
    }

    @After
    public void tearDown() throws Exception {
        // Only a test that built the SDK has queued work; waiting here keeps that work from
        // running into the next test.
        if (AirFoxMobileSdk.api() != null) assertTrue(CoreServiceHost.awaitBound());
    }

    @Test
    public void dataBuilderInitialisesTheSdkWithDataAllowed() {
        Data data = new DataBuilder(app, app.getPackageName(), "YOUR_APP_UUID").allowData(true).build(false);

        // The builder returns the RewardsData kind of Data, and the static DataInitializer state
        // reflects allowData(true).
        assertTrue(data instanceof RewardsData);
        assertTrue(DataInitializer.allowData());
        assertSame(app, AirFoxMobileSdk.api().context());
        assertTrue(DataInitializer.isInitialized());
    }

    /** Each build starts the chain, which ends at the alive step here (no backend routed). */
    private AuthMode buildAndAwaitEnd(DataRewardsBuilder builder) throws Exception {
        // A sticky NotificationEvent left by an earlier build would satisfy the wait below at
        // once, so it is removed first.
        EventBus.getDefault().removeAllStickyEvents();
        builder.build(false);
        // The mode is read right after build, before the chain ends, so it is the mode the builder
        // chose.
        AuthMode mode = DataRewardsInitializer.authMode();
        // The chain ends by posting a sticky NotificationEvent; 30000 ms bounds the wait.
        assertTrue(CoreServiceHost.await(() -> EventBus.getDefault().getStickyEvent(NotificationEvent.class) != null, 30000));
        return mode;
    }

    @Test
    public void usernameWinsOverMdnWhichSelectsOtpElseAuthenticationFails() throws Exception {
        DataRewardsBuilder builder = new DataRewardsBuilder(app, app.getPackageName(), "YOUR_APP_UUID");
        // The same builder keeps its settings between builds. With both a username and an MDN set,
        // the username wins.
        assertEquals(AuthMode.USE_USERNAME, buildAndAwaitEnd(builder.userCredentials("alice", "pw").mdn("15555550100")));
        // The credentials are cleared but the MDN from the line above is still set, so OTP is
        // chosen.
        assertEquals(AuthMode.USE_OTP, buildAndAwaitEnd(builder.userCredentials(null, null)));
        // With neither credentials nor an MDN left, no mode applies and FAILURE is returned.
        assertEquals(AuthMode.FAILURE, buildAndAwaitEnd(builder.mdn(null)));
    }

    @Test
    public void balanceIsReadAsFloatOrAsAnOlderLongAndShownWithTheCurrency() {
        Preferences.saveCurrency("Megabytes");
        BalanceStore.saveBalance(12f);
        // A whole balance drops its decimals: 12f shows as "12".
        assertEquals("12 Megabytes", BalanceStore.getBalanceText());
        BalanceStore.saveBalance(12.25f);
        // A fractional balance keeps one decimal, rounded: 12.25f shows as "12.3".
        assertEquals("12.3 Megabytes", BalanceStore.getBalanceText());

        // The balance is written as a long under "balanceAmount" and read back as the float 7f.
        Preferences.saveData("balanceAmount", 7L);
        assertEquals(7f, BalanceStore.getBalance(), 0f);
    }

    @Test
    public void currencyIsFoundByItsDisplayNameInAnyCase() {
        // The lookup ignores case: "megabytes" matches MBS and "CENTS" matches CENTS.
        assertEquals(CurrencyType.MBS, CurrencyType.fromDisplayName(app, "megabytes"));
        assertEquals(CurrencyType.CENTS, CurrencyType.fromDisplayName(app, "CENTS"));
        // A name matching no currency gives null, not an exception.
        assertNull(CurrencyType.fromDisplayName(app, "Dollars"));
    }

    @Test
    public void tabTypeComesFromItsOrdinalOrIsNone() {
        assertEquals(TabType.REDEEMED, TabType.fromOrdinal(2));
        assertEquals(TabType.DATA, TabType.fromOrdinal(4));
        // 7 is past the last ordinal used, so fromOrdinal falls back to NONE.
        assertEquals(TabType.NONE, TabType.fromOrdinal(7));
    }
}
