package com.belmelio.datarewards;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the screens' tests: the app hosted by AppHost. Each test class holds one test, run in a
 * JVM of its own (see pom.xml), as the app's process-wide state asks.
 */
public abstract class ScreenTest {
    protected final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
