package com.belmelio.datarewards.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelio.datarewards.R;

import galbeza.framework.asyncmanager.ServiceFactory;
import galbeza.framework.exceptionhandler.RestException;
import galbeza.framework.utility.Util;

/**
 * Base of the tab fragments: the view from getLayoutId(), view helpers, and tasks run off the
 * main thread (ServiceFactory) with pre/post-execute on it. Without internet a task is not run
 * and its request code goes to handleRequestState, which by default shows the no-internet frame
 * (frame_noInternet, whose retry button calls onRetryClicked).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Uses the subclass name, so log lines show which tab made the request.
     */
    protected final String TAG = getClass().getSimpleName();

    private View rootView;
    private ProgressDialog progressDialog;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for findView. Before this runs, findView returns null.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layouts without a btn_retry simply get no retry handling.
        View retry = findView(R.id.btn_retry);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClicked(v);
                }
            });
        }
        // Both hooks run after the retry button is wired, in this order.
        initViews();
        setupViews();
    }

    /**
     * View setup, called once the layout is inflated; setupViews is the same hook under the
     * name the redeemed list and the recharge screen use.
     */
    public void initViews() {
    }

    public void setupViews() {
    }

    public View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void showViews(int... ids) {
        for (int id : ids) {
            // Every id must exist in the layout. A missing one makes findView return null and this
            // call throws.
            findView(id).setVisibility(View.VISIBLE);
        }
    }

    public void hideViews(int... ids) {
        for (int id : ids) {
            findView(id).setVisibility(View.GONE);
        }
    }

    public void setText(String text, int id) {
        ((TextView) findView(id)).setText(text);
    }

    public String getViewText(int id) {
        return ((TextView) findView(id)).getText().toString();
    }

    public void setOnClickListeners(int... ids) {
        for (int id : ids) {
            findView(id).setOnClickListener(this);
        }
    }

    public void setClickListeners(int... ids) {
        setOnClickListeners(ids);
    }

    public void startNextActivity(Bundle bundle, Class<?> activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }

    public void onRetryClicked(View view) {
    }

    protected void handleRequestState(int requestCode) {
        showInternetWarning(requestCode);
    }

    protected void showInternetWarning(int requestCode) {
        showViews(R.id.frame_noInternet);
    }

    public void showProgress(String message) {
        // Any earlier dialog is dismissed first, so only one is ever held and hideProgress can
        // close it.
        hideProgress();
        progressDialog = ProgressDialog.show(getActivity(), null, message, true);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showToast(String message) {
        // Calls made after the fragment is detached are dropped instead of toasting without a
        // context.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void showError(String message) {
        showToast(message);
    }

    /**
     * Runs ServiceFactory's service for the task code on a worker thread; params[0] is the model
     * class the answer is parsed into. The result goes to onPostExecute, a thrown error to
     * onBackgroundError, both on the main thread and only while the fragment is attached.
     */
    public void executeTask(final int taskCode, final Object... params) {
        // The connection is checked before onPreExecute, so an offline task gets neither
        // pre-execute nor any result callback.
        if (!Util.isConnectingToInternet(getActivity())) {
            handleRequestState(taskCode);
            return;
        }
        onPreExecute(taskCode);
        // The callbacks run on the main thread whichever thread called executeTask.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Exception error = null;
                try {
                    result = ServiceFactory.getInstance(taskCode).getData(params);
                } catch (Exception e) {
                    error = e;
                }
                // Final copies are needed so the posted Runnable can capture the result and the
                // error.
                final Object response = result;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after the fragment is detached are discarded, so
                        // callbacks never touch a dead view.
                        if (!isAdded()) {
                            return;
                        }
                        if (failure == null) {
                            onPostExecute(response, taskCode, params);
                        } else if (failure instanceof RestException) {
                            onBackgroundError((RestException) failure, null, taskCode, params);
                        } else {
                            onBackgroundError(null, failure, taskCode, params);
                        }
                    }
                });
            }
        }).start();
    }

    public void onPreExecute(int requestCode) {
    }

    public void onPostExecute(Object result, int requestCode, Object... requestData) {
    }

    /**
     * The default hides progress and logs. Overrides that skip super must hide the progress
     * themselves.
     */
    public void onBackgroundError(RestException ex, Exception re, int requestId, Object... requestData) {
        hideProgress();
        Log.e(TAG, "Request " + requestId + " failed", ex != null ? ex : re);
    }
}
