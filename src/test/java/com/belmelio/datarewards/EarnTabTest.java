/*
 * Drives the Earn tab through a single long test against the routed backend. Each step waits on
 * the backend's request log, the saved events or the list's contents before going on. The
 * backend's offers are edited before the home screen opens, so one offer lacks required actions
 * and another lacks a teaser. Along the way the test covers offer paging and retry, the upload of
 * the registration token, offer clicks, the support link, and the survey, video and offerwall. It
 * ends with a refresh under an expired token and with a blocked user being signed out.
 */
package com.belmelio.datarewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelio.datarewards.activity.HomeActivity;
import com.belmelio.datarewards.activity.SplashActivity;
import com.belmelio.datarewards.activity.SupportWeb;
import com.belmelio.datarewards.fragment.EarnFragment;
import com.belmelio.sdk.core.util.Logger;
import com.google.gson.JsonArray;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import galbeza.framework.utility.Preferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedDataRewardsApp.class)
public class EarnTabTest extends ScreenTest {

    @Test
    public void earnTab() throws Exception {
        host.signIn();
        // A registration token with the updated flag set makes the tab send it once page 1 has
        // loaded. The flag is checked as cleared further down.
        Preferences.saveData("regToken", "fcm-1");
        Preferences.saveData("tokenUpdated", true);
        JsonArray offersData = host.backend.data().getAsJsonArray("offers");
        // Without required_actions this offer's row falls back to the generic "Install and
        // register" teaser checked below.
        offersData.get(2).getAsJsonObject().remove("required_actions");
        // Without a teaser this offer's row falls back to the "Start a free trial" text checked on
        // page 2.
        offersData.get(3).getAsJsonObject().remove("teaser");
        HomeActivity home = host.home();
        EarnFragment earn = host.fragment(home, EarnFragment.class);
        View root = earn.getView();
        ListView list = root.findViewById(R.id.lv_earn_airtime);

        // page 1 with the survey and video rows; the updated registration token sent after it
        AppHost.await(() -> offers(list, false).size() == 5);
        // Providers include the survey and video rows, which have no title. So page 1 counts 5
        // providers but only 3 titles, as the retry below shows.
        assertEquals(List.of("survey", "video", "fyber", "fyber", "supersonic"), offers(list, false));
        AppHost.await(() -> "fcm-1".equals(host.backend.fcmToken(AppHost.MDN)));
        // The default passed is true, so false here means the tab cleared the flag after sending
        // the token.
        assertFalse(Preferences.getData("tokenUpdated", true));
        assertEquals("Install and register", teaser(list, 5)); // no required actions

        // "more": page 2, the last one
        root.findViewById(R.id.btn_offers).performClick();
        // offers(list, true) counts only titled offers. Page 2 brings the titled count from 3 to
        // 4.
        AppHost.await(() -> offers(list, true).size() == 4);
        assertEquals("Music Box", offers(list, true).get(3));
        // Page 2 is the last page, so the "more" button is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.btn_offers).getVisibility());
        assertEquals("Start a free trial", teaser(list, 6)); // no teaser

        // a retry loads page 1 again, and "more" page 2 after it
        earn.onRetryClicked(null);
        // A retry replaces the list with page 1 alone, so the titled count drops back to 3.
        AppHost.await(() -> offers(list, true).size() == 3);
        root.findViewById(R.id.btn_offers).performClick();
        AppHost.await(() -> offers(list, true).size() == 4);

        // an offer click registers the click, saves an event and opens the link
        list.performItemClick(list, 3, 3);
        // getNextStartedActivity consumes the intent, so later peeks see only activities started
        // after this one.
        Intent link = shadowOf(host.app).getNextStartedActivity();
        assertEquals("https://rewards-api.sdkhost.example/go/o-101", link.getDataString());
        AppHost.await(() -> host.backend.requests().contains("POST /v1/offers/register/click"));
        AppHost.await(() -> eventSaved("offer.click"));

        // the support link opens the support page
        root.findViewById(R.id.tv_support).performClick();
        SupportWeb support = host.next();
        assertEquals("https://rewards-api.sdkhost.example/support", shadowOf((WebView) support.findViewById(R.id.webview)).getLastLoadedUrl());

        // the survey is shown, completed and closed; the video's result saves its event
        Logger.enableDebugLogging(true);
        ShadowLog.setLoggable("datarewards", Log.INFO);
        ShadowLog.setLoggable("rewards", Log.INFO);
        // Position 1 is the survey row, the first offer after the header.
        list.performItemClick(list, 1, 1);
        AppHost.await(() -> ShadowLog.getLogsForTag("datarewards").stream().anyMatch(log -> log.msg.equals("onPollfishClosed")));
        // Position 2 is the video row. The wait is needed because the video activity is started
        // asynchronously.
        list.performItemClick(list, 2, 2);
        AppHost.await(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent video = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.fyber.video.SHOW_VIDEO", video.getAction());
        // The video's result goes back to the home activity that started it, with the finished
        // engagement status.
        shadowOf(home).receiveResult(video, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
        AppHost.await(() -> eventSaved("video.completed"));

        // the offerwall button shows the offerwall once it is ready
        FloatingActionButton offerwall = root.findViewById(R.id.supersonic_offerwall_button);
        // The offerwall button becomes visible only once the offerwall is ready.
        AppHost.await(offerwall::isShown);
        offerwall.performClick();
        assertTrue(AppHost.dialog().startsWith("Offerwall offerwall-standin"));

        // pull to refresh with an expired token: a new token, then page 1 again
        expireToken();
        // With an expired token the refresh first exchanges it for a new one, then reloads page 1
        // (3 titled offers).
        earn.onRefresh();
        AppHost.await(() -> host.backend.requests().contains("POST /v1/users/exchangetoken") && offers(list, true).size() == 3);
        String token = Preferences.getData("user_token", "");
        // The exchanged token must be non-empty and must not appear in any "rewards" log message.
        assertFalse(token.isEmpty() || ShadowLog.getLogsForTag("rewards").stream().anyMatch(log -> log.msg.contains(token)));

        // a blocked user (1006) is signed out
        host.backend.block(AppHost.MDN);
        // The refresh gets error 1006 for the blocked number, so the app signs out and opens the
        // splash screen.
        earn.onRefresh();
        assertEquals(SplashActivity.class.getName(), host.nextStarted());
        assertFalse(Preferences.isUserLoggedIn());
    }

    /**
     * getView with a null convertView builds a fresh row, so the text comes from the adapter's
     * binding and not from a reused view.
     */
    private static String teaser(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_offer_teaser)).getText().toString();
    }
}
