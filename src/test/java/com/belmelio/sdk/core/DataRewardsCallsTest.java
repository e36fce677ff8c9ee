/*
 * Exercises the data rewards calls end to end against the test backend: sign-up, OTP confirmation,
 * token exchange, configuration, offers and clicks, recharges, and refused calls. Each test starts
 * in BackendHost's fresh process, so login() repeats sign-up and OTP whenever a test needs a
 * verified user. token() reads the token the SDK keeps in the mgen_datarewards_token preference,
 * and the tests compare it with the token each answer carries. Answers come back as JSON text
 * through the Reply callback and are parsed by json().
 */
package com.belmelio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmelio.sdk.core.util.PreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The data rewards calls through AirFoxMobileSdk.api(), answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRewardsCallsTest extends BackendHost {

    /**
     * The same number is used for sign-up and for the backend lookups (otp, fcmToken, block), so
     * they all refer to one user.
     */
    private static final String PHONE = "15555550123";

    private static String token() {
        // Returns null when no token has been stored, which is the case before any signup.
        return PreferenceUtil.getString("mgen_datarewards_token", null);
    }

    /** Sign-up and OTP confirmation, as the app's sign-up screens run them. */
    private void login() throws Exception {
        json("signup", r -> AirFoxMobileSdk.api().signup(APP, PHONE, app.getPackageName(), r));
        // The code is taken from the backend's record for PHONE.
        json("sendOTP", r -> AirFoxMobileSdk.api().sendOTP(APP, backend.otp(PHONE), r));
    }

    @Test
    public void signupOtpAndTokenExchangeKeepTheLatestToken() throws Exception {
        JsonObject signup = json("signup", r -> AirFoxMobileSdk.api().signup(APP, PHONE, app.getPackageName(), r));
        assertTrue(signup.get("status").getAsBoolean());
        assertFalse(signup.getAsJsonObject("data").getAsJsonObject("phone").get("verified").getAsBoolean());
        // Sign-up already stores a token, even though the phone is still unverified.
        assertEquals(signup.get("token").getAsString(), token());

        JsonObject otp = json("sendOTP", r -> AirFoxMobileSdk.api().sendOTP(APP, backend.otp(PHONE), r));
        assertTrue(otp.getAsJsonObject("data").getAsJsonObject("phone").get("verified").getAsBoolean());
        // Confirming the OTP replaces the stored token with the one in its answer.
        assertEquals(otp.get("token").getAsString(), token());

        JsonObject exchanged = json("exchangeToken", r -> AirFoxMobileSdk.api().exchangeToken(APP, r));
        // The exchange must store a new token that differs from the one issued for the OTP.
        assertNotEquals(otp.get("token").getAsString(), token());
        assertEquals(exchanged.get("token").getAsString(), token());
        // The exchanged token works: a balance call made with it succeeds.
        assertTrue(json("getBalance", r -> AirFoxMobileSdk.api().getBalance(APP, r)).get("status").getAsBoolean());
    }

    @Test
    public void configAndFcmTokenForTheSignedInUser() throws Exception {
        login();

        JsonObject config = json("getConfigDR", r -> AirFoxMobileSdk.api().getConfigDR(APP, r));
        assertTrue(config.get("userId").getAsString().length() > 0);
        assertEquals("kiip-standin-key", config.get("KiipAppKey").getAsString());

        json("sendFCMToken", r -> AirFoxMobileSdk.api().sendFCMToken(APP, "fcm-42", r));
        assertEquals("fcm-42", backend.fcmToken(PHONE));
    }

    @Test
    public void offersPagesAndAClickedOfferIsRedeemedPending() throws Exception {
        login();

        JsonObject page1 = json("getOffers", r -> AirFoxMobileSdk.api().getOffers(APP, "ad-id", "no", "en", 1, r));
        assertEquals(25, page1.get("balance").getAsLong());
        // Page 1 reports 2 pages and holds 3 offers, and page 2 begins with o-104.
        assertEquals(2, page1.getAsJsonObject("data").get("pages").getAsInt());
        assertEquals(3, page1.getAsJsonObject("data").getAsJsonArray("offers").size());
        JsonArray page2 = json("getOffers page 2", r -> AirFoxMobileSdk.api().getOffers(APP, "ad-id", "no", "en", 2, r))
                .getAsJsonObject("data").getAsJsonArray("offers");
        assertEquals("o-104", page2.get(0).getAsJsonObject().get("offer_id").getAsString());

        json("registerClick", r -> AirFoxMobileSdk.api().registerClick(APP, "fyber", "Puzzle Quest", "o-102",
                "Reach level 5", "12.0", "1 hour", "https://rewards-api.sdkhost.example/img/o-102.png", r));
        // The clicked offer appears as pending, carrying the payout time sent in registerClick,
        // and no offer is listed as incomplete.
        JsonObject redeemed = json("getRedeemedOffers", r -> AirFoxMobileSdk.api().getRedeemedOffers(APP, r));
        JsonObject pending = redeemed.getAsJsonObject("data").getAsJsonArray("pending").get(0).getAsJsonObject();
        assertEquals("o-102", pending.get("offer_id").getAsString());
        assertEquals("1 hour", pending.get("time_to_payout").getAsString());
        assertEquals(0, redeemed.getAsJsonObject("data").getAsJsonArray("incomplete").size());
    }

    @Test
    public void rechargeIsCheckedAgainstTheBalanceAndListedInTransactions() throws Exception {
        login();

        assertEquals(25, json("getBalance", r -> AirFoxMobileSdk.api().getBalance(APP, r)).get("balance").getAsLong());
        // Worked through: a balance of 25 minus a recharge of 10 leaves 15. A further recharge of
        // 20 exceeds 15, so it is refused with code 1002 and the balance stays at 15.
        assertEquals(15, json("recharge 10", r -> AirFoxMobileSdk.api().recharge(APP, 10, r)).get("balance").getAsLong());
        JsonObject tooMuch = json("recharge 20", r -> AirFoxMobileSdk.api().recharge(APP, 20, r));
        assertFalse(tooMuch.get("status").getAsBoolean());
        assertEquals("1002", tooMuch.get("code").getAsString());

        JsonObject transactions = json("getTransactions", r -> AirFoxMobileSdk.api().getTransactions(APP, 1, r));
        assertEquals(15, transactions.get("balance").getAsLong());
        // The recharge of -10 comes first in the list, followed by the credit of 25.
        assertEquals(-10, transactions.getAsJsonArray("data").get(0).getAsJsonObject().get("amount").getAsLong());
        assertEquals(25, transactions.getAsJsonArray("data").get(1).getAsJsonObject().get("amount").getAsLong());
    }

    @Test
    public void callsWithoutAValidTokenOrOtpAreRefused() throws Exception {
        // No signup has happened yet, so no token is stored and the call is refused with 1005.
        JsonObject noToken = json("getOffers without token", r -> AirFoxMobileSdk.api().getOffers(APP, "ad-id", "no", "en", 1, r));
        assertFalse(noToken.get("status").getAsBoolean());
        assertEquals("1005", noToken.get("code").getAsString());

        json("signup", r -> AirFoxMobileSdk.api().signup(APP, PHONE, app.getPackageName(), r));
        // Picks a code that is sure to be wrong: 0000, or 0001 if the real code happens to be
        // 0000.
        String wrong = backend.otp(PHONE).equals("0000") ? "0001" : "0000";
        assertEquals("1001", json("sendOTP wrong", r -> AirFoxMobileSdk.api().sendOTP(APP, wrong, r)).get("code").getAsString());

        // A token the backend never issued gets the same 1005 as having no token at all.
        PreferenceUtil.putString("mgen_datarewards_token", "dr-unknown");
        assertEquals("1005", json("getBalance unknown token", r -> AirFoxMobileSdk.api().getBalance(APP, r)).get("code").getAsString());

        // With an empty token and the user blocked, the exchange is refused with 1006.
        PreferenceUtil.putString("mgen_datarewards_token", "");
        backend.block(PHONE);
        assertEquals("1006", json("exchangeToken blocked", r -> AirFoxMobileSdk.api().exchangeToken(APP, r)).get("code").getAsString());
    }
}
