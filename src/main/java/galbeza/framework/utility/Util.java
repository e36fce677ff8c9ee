/*
 * Static Android helpers: an alert dialog built from optional button texts and a listener, a
 * connectivity check, and a read of the SIM serial that answers null instead of throwing.
 */
package galbeza.framework.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Util {

    /**
     * Builds (does not show) a dialog; a null button text leaves that button out, and a null
     * listener makes the buttons only close the dialog.
     */
    public static AlertDialog createAlertDialog(Context context, String message, String title, boolean cancelable,
                                                String okText, String cancelText, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (okText != null) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the button constant the dialog passes, here BUTTON_POSITIVE; the
                    // dialog still closes after the callback.
                    if (listener != null) listener.onOKPressed(dialog, which);
                }
            });
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onCancelPressed(dialog, which);
                }
            });
        }
        return builder.create();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only when an active network exists and is connected; a missing ConnectivityManager
        // yields false.
        return info != null && info.isConnected();
    }

    /**
     * Null when there is no SIM or the serial may not be read.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getSimSerialNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager == null ? null : manager.getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Receives button clicks from createAlertDialog; each method gets the dialog and the
     * DialogInterface constant of the pressed button.
     */
    public interface DialogListener {
        void onOKPressed(DialogInterface dialog, int button);

        void onCancelPressed(DialogInterface dialog, int button);
    }
}
