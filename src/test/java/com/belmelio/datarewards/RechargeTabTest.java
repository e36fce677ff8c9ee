/*
 * Tests the Recharge tab in one run against the routed backend, starting from a backend balance of
 * 25. It first checks the five amount validations shown as field errors. Then it walks the
 * confirm-and-recharge path, a refusal by the backend, and the token renewal paths for code 1005.
 * It ends with a blocked user (code 1006). The amount field and button are kept in fields for
 * recharge(), which sets the text and taps the button.
 */
package com.belmelio.datarewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.belmelio.datarewards.activity.HomeActivity;
import com.belmelio.datarewards.activity.SplashActivity;
import com.belmelio.datarewards.fragment.RechargeFragment;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedDataRewardsApp.class)
public class RechargeTabTest extends ScreenTest {
    /**
     * Set in the test before recharge() is first called.
     */
    private EditText amount;
    private View button;

    /** Enters the amount and taps Recharge; returns the field's error, if any. */
    private String recharge(String value) {
        amount.setText(value);
        button.performClick();
        // null means the amount passed the checks and the confirm dialog was shown instead.
        return amount.getError() == null ? null : amount.getError().toString();
    }

    @Test
    public void rechargeTab() throws Exception {
        HomeActivity home = host.signIn().home();
        View root = host.fragment(home, RechargeFragment.class).getView();
        amount = root.findViewById(R.id.et_recharge_amount);
        button = root.findViewById(R.id.btn_recharge);
        // The tab's checks compare against the stored balance, so they must wait until it reaches
        // 25.
        AppHost.await(() -> BalanceStore.getBalance() == 25f);
        // Closes the earnings popup for the initial balance so later dialogs are the recharge
        // ones.
        pressOk();

        // the five amount checks
        assertEquals("Enter the amount to recharge", recharge(""));
        assertEquals("Enter a whole number", recharge("five"));
        // 4 is below the minimum of 5 for this currency.
        assertEquals("The minimum recharge is 5 Megabytes", recharge("4"));
        // 30 is above the balance of 25.
        assertEquals("Your balance is too low for this amount", recharge("30"));
        // A balance of 3 is below the minimum of 5, so even a valid amount is refused with a
        // different message.
        BalanceStore.saveBalance(3);
        assertEquals("Your balance is too low for a recharge", recharge("5"));
        // Going from 3 back to 25 is an increase, so an earnings popup opens.
        BalanceStore.saveBalance(25);
        assertTrue(AppHost.dialog().startsWith("You earned"));

        // confirmed, recharged, the new balance shown
        assertEquals(null, recharge("5"));
        assertEquals("Confirm recharge: Recharge: 5 Megabytes\nMobile number: 15555550100", AppHost.dialog());
        pressOk();
        AppHost.await(() -> AppHost.dialog().startsWith("Recharge done"));
        // The backend's balance went from 25 to 20.
        assertEquals(20L, (long) host.backend.balance(AppHost.MDN));
        assertEquals("You have 20 Megabytes", text(root, R.id.tv_number));

        // the backend refuses more than its balance
        BalanceStore.saveBalance(100);
        recharge("50");
        pressOk();
        AppHost.await(() -> AppHost.dialog().equals("Recharge failed: The recharge could not be done, please try again later."));

        // a renewed token that is refused too (1005 again) ends in the failure dialog, not in more renewals
        JsonElement tokenSeconds = host.backend.data().get("tokenSeconds");
        // A negative token lifetime makes each renewed token already expired. The old value is
        // saved to restore afterwards.
        host.backend.data().addProperty("tokenSeconds", -1);
        expireToken();
        recharge("5");
        pressOk();
        // The renewed token is refused with 1005 again, and the app shows the failure instead of
        // renewing again.
        AppHost.await(() -> AppHost.dialog().startsWith("Recharge failed"));
        host.backend.data().add("tokenSeconds", tokenSeconds);

        // an expired token is renewed and the confirmed recharge sent again (1005)
        expireToken();
        recharge("5");
        pressOk();
        AppHost.await(() -> AppHost.dialog().startsWith("Recharge done"));
        assertTrue(host.backend.requests().contains("POST /v1/users/exchangetoken"));
        // After one renewal the resent recharge takes the backend from 20 to 15.
        assertEquals(15L, (long) host.backend.balance(AppHost.MDN));

        // a blocked user is signed out (1006)
        host.backend.block(AppHost.MDN);
        recharge("5");
        pressOk();
        assertEquals(SplashActivity.class.getName(), host.nextStarted());
    }
}
