package galbeza.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import galbeza.framework.asyncmanager.ServiceFactory;

/**
 * Base of the app's activities: view helpers, the push broadcast for activities that ask for it,
 * and tasks run off the main thread with their result handed back on it.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The subclass's simple name, used as the log tag.
     */
    protected final String TAG = getClass().getSimpleName();

    private BroadcastReceiver pushReceiver;

    /**
     * Activities returning true get the "ACTION_PUSH_BROADCAST" broadcast in onReceive while they
     * exist.
     */
    protected boolean isRegistrationNeeded() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the activity gets the broadcast
        // even while paused or stopped.
        if (isRegistrationNeeded()) {
            pushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BaseActivity.this.onReceive(intent);
                }
            };
            registerReceiver(pushReceiver, new IntentFilter("ACTION_PUSH_BROADCAST"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first.
        updateUIElements();
    }

    @Override
    protected void onDestroy() {
        // pushReceiver is set only when isRegistrationNeeded returned true in onCreate, so only
        // then is it unregistered.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
        super.onDestroy();
    }

    public void onReceive(Intent intent) {
    }

    /**
     * Called on every resume to bring the screen's state elements up to date.
     */
    protected void updateUIElements() {
    }

    @Override
    public void onClick(View v) {
    }

    public BaseActivity getRunningInstance() {
        return this;
    }

    public void setOnClickListener(int... ids) {
        for (int id : ids) {
            // Every id must exist in the current layout, since findViewById returns null
            // otherwise.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void startNextActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public void showVisibility(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    public void hideVisibility(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    /**
     * The view with this id must be a TextView.
     */
    public void setText(String text, int id) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Runs ServiceFactory's service for the task code on a worker thread; params[0] is the model
     * class the answer is parsed into. A failed task hands null to onPostExecute.
     */
    public void executeTask(final int taskCode, final Object... params) {
        // Runs on the calling thread before the worker starts, so call executeTask from the main
        // thread when onPreExecute touches views.
        onPreExecute(taskCode);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // One plain thread per task, so several tasks can run at once and their answers may arrive
        // in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = ServiceFactory.getInstance(taskCode).getData(params);
                } catch (Exception e) {
                    Log.e(TAG, "Task " + taskCode + " failed", e);
                }
                final Object response = result;
                // Posted to the main looper so onPostExecute can update views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A late answer for a finishing activity is dropped, and onPostExecute
                        // never runs for that task.
                        if (!isFinishing()) {
                            onPostExecute(response, taskCode, params);
                        }
                    }
                });
            }
        }).start();
    }

    public void onPreExecute(int taskCode) {
    }

    public void onPostExecute(Object result, int taskCode, Object... params) {
    }
}
