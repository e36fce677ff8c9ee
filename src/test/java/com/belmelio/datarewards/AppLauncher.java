/*
 * Runs one walk through the app: signs in, launches the splash, captures each Home tab, clicks the
 * first linked offer, sends a push broadcast, then opens the transactions and support screens,
 * with the host stopped in a finally block. Two counters are shared across the walk: one numbers
 * the saved images, the other remembers how many toasts were already printed. Each show settles
 * the looper, saves the screen, reports a new toast and clears any showing dialog so the next step
 * starts without it.
 */
package com.belmelio.datarewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelio.datarewards.activity.HomeActivity;
import com.belmelio.datarewards.fragment.EarnFragment;
import com.belmelio.datarewards.model.Offer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a device would: the backend stand-in, the real DataRewardsApp (created by
 * Robolectric, with the host's part first: HostedDataRewardsApp), its launcher activity and each activity the app starts, the core
 * service bound and the main looper kept running (AppHost). Each screen is saved as
 * target/screens/*.png and what it shows (and a new toast) is printed.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedDataRewardsApp.class)
public class AppLauncher {
    /**
     * Numbers the saved images so the files sort in capture order.
     */
    private int screens;
    /**
     * Toasts already printed; only a count above it reports the latest.
     */
    private int toasts;

    @Test
    public void launch() throws Exception {
        AppHost host = new AppHost().signIn();
        System.out.println("== backend stand-in on 127.0.0.1:" + host.backend.port() + "; signed in as "
                + AppHost.MDN + " (tasks 10, 11); start-up running");
        try {
            show("splash", host.launch());

            HomeActivity home = host.next();
            ViewPager pager = home.findViewById(R.id.viewpager);
            // Three seconds of looper time let the tabs' data load and draw before they are
            // captured.
            settle(3000);
            for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
                pager.setCurrentItem(tab);
                show("home-" + pager.getAdapter().getPageTitle(tab), home);
            }

            pager.setCurrentItem(0);
            ListView offers = host.fragment(home, EarnFragment.class).getView().findViewById(R.id.lv_earn_airtime);
            // Positions 0 and getCount() - 1 are passed over; the loop clicks only the first offer
            // with a link, then stops.
            for (int position = 1; position < offers.getCount() - 1; position++) {
                Offer offer = (Offer) offers.getItemAtPosition(position);
                if (offer.getLink() != null) {
                    offers.performItemClick(offers, position, position);
                    System.out.println("== offer " + offer.getTitle() + " clicked: opens "
                            + shadowOf(host.app).getNextStartedActivity().getData());
                    break;
                }
            }
            pager.setCurrentItem(1);
            // Sent as a push would arrive, to any receiver registered for this action.
            host.app.sendBroadcast(new Intent("ACTION_PUSH_BROADCAST")
                    .putExtra("pushTitle", "Offer completed").putExtra("pushMessage", "Your reward is on its way"));
            settle(2000);
            show("home-push", home);

            home.findViewById(R.id.tv_mb).performClick();
            Activity transactions = host.next();
            settle(2000);
            show("transactions", transactions);

            // Back on tab 0 so the EarnFragment with the support link is the one shown.
            pager.setCurrentItem(0);
            host.fragment(home, EarnFragment.class).getView().findViewById(R.id.tv_support).performClick();
            show("support", host.next());
        } finally {
            host.stop();
        }
    }

    /**
     * Runs the main looper through AppHost.await until the wall clock passes end, so posted work
     * and worker threads progress; above 40000 ms the await's limit fails it with "timed out".
     */
    private static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        AppHost.await(() -> System.currentTimeMillis() > end);
    }

    private void show(String name, Activity activity) throws Exception {
        settle(500);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        save(name, activity.getWindow().getDecorView());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(name + "-dialog", dialog.getWindow().getDecorView());
            // An AlertDialog is closed through its positive button so the app's click handler
            // runs, as a user's tap would.
            if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else {
                dialog.dismiss();
            }
        }
    }

    private void save(String name, View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The pre-increment makes the first file 01-splash.png; %02d pads up to 99.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file + ": " + String.join(" | ", texts(root)));
    }

    /** The text of every TextView on screen (buttons and fields included), in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or fully clipped view contributes nothing, and neither do its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text stays on one printed line; empty texts are
            // skipped.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
