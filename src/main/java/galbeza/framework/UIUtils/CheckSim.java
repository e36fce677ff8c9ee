/*
 * Checks that a SIM serial number can be read as soon as the object is built. When one is found,
 * the listener gets it with the task code; when none is found, an alert is shown whose OK button
 * closes the activity and kills the process.
 */
package galbeza.framework.UIUtils;

import android.content.DialogInterface;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belmelio.sdk.core.util.AppUtil;

import galbeza.framework.R;
import galbeza.framework.utility.Util;

public class CheckSim implements Util.DialogListener {

    private AppCompatActivity activity;
    private int taskCode;
    private SimListener listener;

    public CheckSim(AppCompatActivity activity, int taskCode, SimListener listener) {
        this.activity = activity;
        this.taskCode = taskCode;
        this.listener = listener;
        // Runs at once, so the listener can be called before the constructor returns and before
        // the caller has stored this object.
        checkSim();
    }

    public void checkSim() {
        String sim = Util.getSimSerialNumber(activity);
        if (TextUtils.isEmpty(sim))
            Util.createAlertDialog(activity, getString(R.string.sim_not_found),
                AppUtil.appName(), false, getString(android.R.string.ok), null, this
            ).show();
        else
            listener.onSimVerified(taskCode, sim);
    }

    private String getString(int res) {
        return activity.getString(res);
    }

    @Override
    public void onOKPressed(DialogInterface dialog, int button) {
        activity.finish();
        // Killing this process after finish ends the whole app, not just this screen.
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onCancelPressed(DialogInterface dialog, int button) { }

    public interface SimListener {
        void onSimVerified(int taskCode, String simSerialNumber);
        void onSimError();
    }
}
