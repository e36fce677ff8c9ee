/*
 * Tests the Redeemed tab against the routed backend and the Earn tab that feeds it. An offer
 * clicked on Earn appears as pending after a push reloads the visible Redeemed tab. A response
 * handed straight to onPostExecute covers incomplete offers and their report link. Token renewal
 * (1005) and a blocked user (1006) go through reload(). row() flattens a freshly built row into a
 * "|"-joined string, ending in "report" when the report link is visible.
 */
package com.belmelio.datarewards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.belmelio.datarewards.activity.HomeActivity;
import com.belmelio.datarewards.activity.SplashActivity;
import com.belmelio.datarewards.fragment.EarnFragment;
import com.belmelio.datarewards.fragment.RedeemedFragment;
import com.belmelio.datarewards.model.redeemed.RedeemResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedDataRewardsApp.class)
public class RedeemedTabTest extends ScreenTest {

    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.tv_header_offer_state) + "|" + text(row, R.id.tv_offer_name) + "|"
                + text(row, R.id.tv_offer_status) + "|" + text(row, R.id.tv_offer_payout) + "|"
                + (row.findViewById(R.id.tv_report).getVisibility() == View.VISIBLE ? "report" : "");
    }

    @Test
    public void redeemedTab() throws Exception {
        HomeActivity home = host.signIn().home();
        ListView offers = host.fragment(home, EarnFragment.class).getView().findViewById(R.id.lv_earn_airtime);
        RedeemedFragment redeemed = host.fragment(home, RedeemedFragment.class);
        ListView list = redeemed.getView().findViewById(R.id.lv_earn_airtime);
        // Page 1 of the Earn tab shows 3 titled offers, and nothing is redeemed yet.
        AppHost.await(() -> offers(offers, true).size() == 3);
        assertEquals(0, list.getCount());

        // an offer clicked on the Earn tab is pending once a push reloads the shown Redeemed tab
        offers.performItemClick(offers, 4, 4);
        AppHost.await(() -> host.backend.requests().contains("POST /v1/offers/register/click"));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        host.app.sendBroadcast(new Intent("ACTION_PUSH_BROADCAST").putExtra("pushTitle", "t").putExtra("pushMessage", "m"));
        AppHost.await(() -> list.getCount() == 1);
        // The payout is shown with the currency and a "+" sign.
        assertEquals("Pending|Puzzle Quest|Verifying|+12.0 Megabytes|", row(list, 0));

        // incomplete offers (the stand-in reports none: an answer holding one, as the service parses it)
        redeemed.onPostExecute(new Gson().fromJson("{status: true, balance: 25, data: {pending: [{title: 'Weather Now', payout: '5'}],"
                + " incomplete: [{title: 'Daily News', payout: '8', provider: 'supersonic'}]}, supporturls: [{provider: 'supersonic',"
                + " supporturl: 'https://rewards-api.sdkhost.example/support/supersonic'}]}", RedeemResponse.class), 21);
        // The pending list replaces the earlier one. A payout given as "5" is shown as "+5",
        // unlike "+12.0" above.
        assertEquals("Pending|Weather Now|Verifying|+5 Megabytes|", row(list, 0));
        // Only the incomplete row whose provider has a support URL shows the report link.
        assertEquals("Incomplete|Daily News|Not completed|+8 Megabytes|report", row(list, 1));
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_report).performClick();
        Intent report = shadowOf(host.app).getNextStartedActivity();
        assertEquals("https://rewards-api.sdkhost.example/support/supersonic", report.getStringExtra("supportUrl"));
        // The report opens the support page with the provider's URL and a fixed title.
        assertEquals("Report a problem", report.getStringExtra("ToolBarTitle"));

        // an expired token is renewed (1005) and the list loaded again; a blocked user is signed out (1006)
        expireToken();
        redeemed.reload();
        // Waits for both the token exchange and the reloaded single pending row.
        AppHost.await(() -> host.backend.requests().contains("POST /v1/users/exchangetoken") && list.getCount() == 1);
        host.backend.block(AppHost.MDN);
        redeemed.reload();
        // With error 1006 the reload signs the user out to Splash.
        assertEquals(SplashActivity.class.getName(), host.nextStarted());
    }
}
