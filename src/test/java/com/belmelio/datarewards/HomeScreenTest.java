/*
 * Walks the home screen and the screens it opens in one test. The test shares a signed-in session
 * and the backend's data across every step. A recharge of 5 is run before home opens, and paging
 * is set to one transaction per page. This gives the header a balance of 20 and the transaction
 * list two pages. Each step then changes one input: balance events, a push broadcast, logo taps,
 * lifecycle and connectivity, or layout settings. Each step checks the dialog, toast, view
 * visibility or started activity that results. It finishes with sign-out and logout, which both
 * lead back to Splash.
 */
package com.belmelio.datarewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belmelio.datarewards.activity.HomeActivity;
import com.belmelio.datarewards.activity.SplashActivity;
import com.belmelio.datarewards.activity.SupportWeb;
import com.belmelio.datarewards.activity.TransactionActivity;
import com.belmelio.datarewards.model.RechargeModel;
import com.belmelio.datarewards.util.BalanceChangedEvent;
import com.belmelio.datarewards.util.SessionUtil;
import com.belmelio.sdk.core.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import galbeza.framework.utility.Preferences;

/** Home (tabs, header, dialogs, Kiip, internet warning), transactions, support web, sign-out, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedDataRewardsApp.class)
public class HomeScreenTest extends ScreenTest {

    @Test
    public void homeAndTheScreensItOpens() throws Exception {
        host.signIn();
        // The recharge task below needs the app UUID and configuration that the start-up chain
        // loads.
        AppHost.await(DataRewardsInitializer::hasConfig);
        // Task 16 recharges 5 to the signed-in number, leaving one transaction and a balance of
        // 20.
        host.task(16, RechargeModel.class, DataRewardsInitializer.getAppUuid(), 5);
        // With one transaction per page, the two transactions need the "more" button.
        host.backend.data().addProperty("transactionsPerPage", 1);
        HomeActivity home = host.home();
        View root = home.getWindow().getDecorView();

        // tabs, balance header, earnings popup on an increase only
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Three tabs, with Recharge as the third at index 2.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Recharge", tabs.getTabAt(2).getText().toString());
        AppHost.await(() -> "20 Megabytes".equals(text(root, R.id.tv_mb)));
        // The balance rose from nothing to 20, so the earnings popup appears.
        assertEquals("You earned 20.0 MB: 20.0 mb of data were added to your balance.", AppHost.dialog());
        // The compact header stays hidden until compact layout is enabled further down.
        assertEquals(View.GONE, home.findViewById(R.id.layout_header_component).getVisibility());
        pressOk();
        // A drop from 20 to 15 updates the header but opens no new popup. The latest dialog is
        // still the 20 one.
        BalanceChangedEvent.post(15);
        AppHost.await(() -> "15 Megabytes".equals(text(root, R.id.tv_mb)));
        assertTrue(AppHost.dialog().startsWith("You earned 20.0"));
        // The OK click from pressOk is handled only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle(); // the popup's OK handled
        // The currency is set to a name the app's CurrencyType does not list. The popup below
        // shows the name unchanged.
        PreferenceUtil.putString("mgen_current_currency", "Points"); // a currency the app does not know
        // A rise from 15 to 16 shows an earning of 1.0 in that unknown currency.
        BalanceChangedEvent.post(16);
        AppHost.await(() -> AppHost.dialog().startsWith("You earned 1.0 Points"));
        pressOk();

        // push dialog, debug dialog after six taps on the logo
        host.app.sendBroadcast(new Intent("ACTION_PUSH_BROADCAST")
                .putExtra("pushTitle", "Offer completed").putExtra("pushMessage", "Reward on its way"));
        // The push dialog shows the pushed title and message joined by ": ".
        AppHost.await(() -> AppHost.dialog().equals("Offer completed: Reward on its way"));
        pressOk();
        // The debug dialog opens only on the sixth tap.
        for (int i = 0; i < 6; i++) home.findViewById(R.id.iv_logo).performClick();
        assertTrue(AppHost.dialog().contains("App UUID: YOUR_APP_UUID"));

        // Kiip session, the "checkin" moment on the first resume and "returning" on the third; internet warning
        assertTrue(ShadowLog.getLogsForTag("Kiip").stream().anyMatch(log -> log.msg.startsWith("session started for")));
        // The first resume showed the checkin reward toast.
        assertTrue(ShadowToast.showedToast("Reward for checkin"));
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The original network is kept for
        // restoring.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The warning is checked at resume, so a pause and resume are needed to show it.
        host.controller(home).pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_internet_warn).getVisibility());
        host.controller(home).pause().resume();
        // This is the third resume, which brings the "returning" reward.
        assertEquals("Reward for returning", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // transactions from the balance header, page by page
        home.findViewById(R.id.tv_mb).performClick();
        TransactionActivity transactions = host.next();
        View more = transactions.findViewById(R.id.btn_more_transactions);
        AppHost.await(more::isShown);
        // The first page holds the single transaction from the recharge of 5 at the start.
        assertEquals("Recharge of 5 to 15555550100", text(transactions.getWindow().getDecorView(), R.id.tv_transaction_title));
        more.performClick();
        AppHost.await(() -> !more.isShown());
        // After "more" loads page 2 the list holds both transactions and the button hides.
        assertEquals(2, ((ListView) transactions.findViewById(R.id.lv_transactions)).getCount());

        // support web with the given title
        SupportWeb support = host.start(new Intent(host.app, SupportWeb.class)
                .putExtra("supportUrl", "https://rewards-api.sdkhost.example/support").putExtra("ToolBarTitle", "Help"));
        // The ToolBarTitle extra becomes the activity's title, and supportUrl is loaded into the
        // web view.
        assertEquals("Help", support.getTitle().toString());
        assertEquals("https://rewards-api.sdkhost.example/support", shadowOf((WebView) support.findViewById(R.id.webview)).getLastLoadedUrl());

        // compact header
        new DataRewardsImpl().enableCompactLayout(true);
        HomeActivity compact = host.start(new Intent(host.app, HomeActivity.class));
        assertEquals(View.VISIBLE, compact.findViewById(R.id.layout_header_component).getVisibility());
        assertEquals(View.GONE, compact.findViewById(R.id.layout_header).getVisibility());

        // sign-out keeps the registration token; logout ends the SDK's session; both go back to Splash
        Preferences.saveData("regToken", "fcm-1");
        // Sign-out keeps the registration token and sets tokenUpdated, while the user is no longer
        // logged in.
        SessionUtil.signOut(home);
        assertEquals(SplashActivity.class.getName(), host.nextStarted());
        assertFalse(Preferences.isUserLoggedIn());
        assertEquals("fcm-1", Preferences.getData("regToken", ""));
        assertTrue(Preferences.getData("tokenUpdated", false));
        // A customer UUID in the SDK's preferences whose removal shows that logout reached the
        // SDK.
        PreferenceUtil.putString("mgen_customer_uuid", "c-1");
        new DataRewardsImpl().logout(compact);
        // The SDK clears its state asynchronously, so the test waits for it.
        AppHost.await(() -> !PreferenceUtil.hasPreference("mgen_customer_uuid"));
        // After logout the next resume of the home screen sends the user back to Splash.
        host.controller(compact).pause().resume();
        assertEquals(SplashActivity.class.getName(), host.nextStarted());
    }
}
