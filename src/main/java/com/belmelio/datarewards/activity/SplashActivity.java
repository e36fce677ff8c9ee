/*
 * Launch screen that forwards to HomeActivity when SDK start-up has already finished, and
 * otherwise starts it and waits for a NotificationEvent on the EventBus. An event with a message
 * shows the error and the retry button. An event without one opens home once initialization is
 * done. Retry hides the error and calls init again, and errorShown stops a shown error from being
 * covered by a new start-up.
 */
package com.belmelio.datarewards.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.datarewards.NotificationEvent;
import com.belmelio.datarewards.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galbeza.framework.activity.BaseActivity;

/**
 * Launcher: shown while start-up runs, opens HomeActivity once the SDK is initialised, and shows
 * a start-up error with a retry button.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Starts the splash screen as a new task in place of the given activity.
     */
    public static void restart(Activity activity, Bundle bundle) {
        // Clearing the task removes the activities below, so the splash becomes the only screen,
        // and any bundle extras ride along.
        Intent intent = new Intent(activity, SplashActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private boolean errorShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setOnClickListener(R.id.btn_retry);
        // A start-up error posted before this screen existed arrives here as a sticky event.
        EventBus.getDefault().register(this);
        // Registration above may already have delivered a sticky error and set errorShown, and in
        // that case init is not started again.
        if (DataRewardsInitializer.isInitialized()) {
            openHome();
        } else if (!errorShown) {
            DataRewardsInitializer.init(true);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(NotificationEvent event) {
        // Removing the event stops it from reaching the next registration, such as the screen
        // opened by restart.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.hasMessage()) {
            errorShown = true;
            // Code 1005 with message "Token missing" gives "Token missing (1005)", while code 0
            // shows the message alone.
            String message = event.getCode() != 0
                    ? event.getMessage() + " (" + event.getCode() + ")" : event.getMessage();
            setText(message, R.id.tv_error);
            hideVisibility(R.id.progress);
            showVisibility(R.id.tv_error);
            showVisibility(R.id.btn_retry);
        } else if (DataRewardsInitializer.isInitialized()) {
            openHome();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            errorShown = false;
            hideVisibility(R.id.tv_error);
            hideVisibility(R.id.btn_retry);
            showVisibility(R.id.progress);
            DataRewardsInitializer.init(true);
        }
    }

    private void openHome() {
        // Both onCreate and onEvent can call this, and the finishing check stops HomeActivity from
        // being started twice.
        if (!isFinishing()) {
            startNextActivity(HomeActivity.class);
            finish();
        }
    }
}
