/*
 * Gets the user's VPN consent and then starts AFZeroVpnService. Each time the activity starts, it
 * asks VpnService.prepare whether consent is still needed. If it is, a dialog's button opens the
 * system consent screen, and onActivityResult handles the answer. Approval starts the service and
 * closes the activity. Refusal posts a USER_BLOCKED disconnect event on the shared bus and shows
 * an error dialog whose button clears the saved connected flag.
 */
package com.belmelio.zero.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.zero.AFZeroBootCompletedReceiver;
import com.belmelio.zero.R;
import com.belmelio.zero.ZeroBus;
import com.belmelio.zero.events.ConnectedReasons;
import com.belmelio.zero.events.DisconnectedReasons;
import com.belmelio.zero.events.ZeroDisconnectedEvent;
import com.belmelio.zero.services.AFZeroVpnService;

import org.greenrobot.eventbus.EventBus;

/**
 * Responsible from displaying the system and application specific dialogs related to VPN.
 */
public class PrepareVpnActivity extends Activity {

    /**
     * getIntent stores the ConnectedReasons value under this key; an enum is Serializable, so it
     * travels as a Serializable extra.
     */
    public static final String CONNECTION_REASON_EXTRA = "com.belmelio.zero.activities.CONNECTION_REASON_EXTRA";

    /**
     * A reference to the {@link com.belmelio.zero.ZeroBus}.
     */
    private EventBus mEventBus;

    public static Intent getIntent(ConnectedReasons reason, Context context){
        Intent activityIntent = new Intent(context, PrepareVpnActivity.class);
        // Callers that are not activities, such as services or receivers, must add
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra(CONNECTION_REASON_EXTRA, reason);
        return activityIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(android.R.layout.simple_spinner_item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mEventBus = ZeroBus.getBus();
        // prepare returns null once this app already holds VPN consent, and otherwise returns the
        // intent for the system consent screen.
        Intent vpnIntent = VpnService.prepare(getApplicationContext());
        if (vpnIntent != null) {
            showVpnAccessDialog(vpnIntent);
        } else {
            startVpnService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts as approval; backing out of the consent screen takes the refusal
        // path.
        if(resultCode==RESULT_OK){
            startVpnService();
        }else {
            showErrorDialog();
        }
    }

    private void showErrorDialog(){
        // The event is posted before the dialog appears, so bus listeners learn of the refusal
        // while the dialog is still open.
        mEventBus.post(new ZeroDisconnectedEvent(DisconnectedReasons.USER_BLOCKED));
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View view = getLayoutInflater().inflate(R.layout.vpn_dialog_layout, null);
        alertDialog.setView(view);
        // The dialog cannot be cancelled, so the activity only finishes through the button below.
        alertDialog.setCancelable(false);
        view.findViewById(R.id.vpn_dial_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the connected flag that the VPN service sets to true once its interface
                // is up.
                PreferenceUtil.putBoolean(AFZeroBootCompletedReceiver.IS_CONNECTED_PREF, false);
                finish();
                alertDialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.vpn_dial_title)).setText(getResources().getString(R.string.vpn_error_title));
        ((TextView) view.findViewById(R.id.vpn_dial_message)).setText(getResources().getString(R.string.vpn_error_msg));
        alertDialog.show();
    }

    private void showVpnAccessDialog(final Intent vpnIntent){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View view = getLayoutInflater().inflate(R.layout.vpn_dialog_layout, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        view.findViewById(R.id.vpn_dial_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system answer arrives in onActivityResult.
                startActivityForResult(vpnIntent, 0);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Starts the service that is responsible from managing connectivity through the VPN channel.
     */
    private void startVpnService(){
        Intent intent = new Intent(this, AFZeroVpnService.class);
        // The activity finishes at once, and the service keeps running without it.
        startService(intent);
        this.finish();
    }
}
