package com.belmelio.datarewards;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelio.datarewards.model.Offer;
import com.belmelio.sdk.core.CoreServiceHost;
import com.belmelio.sdk.core.event.Event;
import com.belmelio.sdk.core.event.UserEventsDatabaseHelper;
import com.belmelio.sdk.core.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the screens' tests: the app hosted by AppHost. Each test class holds one test, run in a
 * JVM of its own (see pom.xml), as the app's process-wide state asks.
 */
public abstract class ScreenTest {
    /**
     * Created with the test instance, before setUp runs, so setUp can already edit the backend's
     * data.
     */
    protected final AppHost host = new AppHost();

    /** The installed version is the latest: no update download while the screens are tested. */
    @Before
    public void setUp() {
        host.backend.data().getAsJsonObject("apps").getAsJsonObject("YOUR_APP_UUID").getAsJsonObject("last_version")
                .addProperty("version_code", 1);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The providers, or the titles, of the offers a list shows (header and footer left out). */
    protected static List<String> offers(ListView list, boolean titles) {
        List<String> offers = new ArrayList<>();
        // Starts at 1 and stops before count − 1; for example, a count of 5 reads positions 1 to
        // 3.
        for (int position = 1; position < list.getCount() - 1; position++) {
            Offer offer = (Offer) list.getItemAtPosition(position);
            // For titles, offers without one are skipped; for providers, every offer is listed,
            // null included.
            if (!titles || offer.getTitle() != null) offers.add(titles ? offer.getTitle() : offer.getProvider());
        }
        return offers;
    }

    /** Whether the SDK saved an event of this type (still unsent, or sent to the backend). */
    protected boolean eventSaved(String type) throws Exception {
        // the SDK's queued calls, the save among them, have run: the database is read while no save runs
        CoreServiceHost.awaitBound();
        // At most 100 unsent events are read; an event beyond those is found only once it has been
        // sent.
        for (Event event : UserEventsDatabaseHelper.getInstance().getNotSyncedEvents(100)) {
            if (type.equals(event.getType())) return true;
        }
        // Matches the type as a quoted JSON string anywhere in the sent events, so a field with
        // that value counts too.
        return host.backend.events().toString().contains("\"" + type + "\"");
    }

    protected void expireToken() {
        // The backend refuses this token, so the next call has to renew it.
        PreferenceUtil.putString("mgen_datarewards_token", "dr-expired");
    }

    protected static void pressOk() {
        // Acts on the most recently shown dialog only.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
