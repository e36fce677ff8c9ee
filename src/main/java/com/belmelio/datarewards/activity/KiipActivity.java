/*
 * Base activity that ties the Kiip rewards SDK to the activity lifecycle. onCreate attaches a
 * headless KiipFragmentCompat, reused by tag after recreation, and sets the stored user id. It
 * saves a "checkin" moment when a shared flag is set and otherwise finishes early if the SDK is
 * missing. onStart starts a Kiip session and onStop ends it. Every third onResume saves a
 * "returning" moment. Results from sessions and moments go through showReward, which displays any
 * Poptart in the fragment.
 */
package com.belmelio.datarewards.activity;

import android.os.Bundle;

import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.sdk.core.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.KiipFragmentCompat;
import me.lorlato.sdk.Poptart;

import galbeza.framework.activity.BaseActivity;
import galbeza.framework.utility.Preferences;

public class KiipActivity extends BaseActivity implements Kiip.Callback {
    /**
     * Obtained from the fragment manager by tag after recreation, so only one instance is
     * attached.
     */
    private KiipFragmentCompat kiipFragment;
    /**
     * Starts at 3, so the first "returning" moment is saved on the third resume: the counter goes
     * 2, 1, then 0, which fires and resets it to 3.
     */
    private AtomicInteger resumeCounter = new AtomicInteger(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // With saved state, the fragment manager has already restored the fragment added under
            // this tag.
            kiipFragment = (KiipFragmentCompat) getSupportFragmentManager().findFragmentByTag("kiip_fragment_tag");
        } else {
            kiipFragment = new KiipFragmentCompat();
            getSupportFragmentManager().beginTransaction().add(kiipFragment, "kiip_fragment_tag").commit();
        }

        // The fragment is already added when finishing here; user id and checkin are skipped.
        if (Kiip.getInstance() == null) {
            Logger.w("airfox", "Kiip Activity could not be started as Kiip is not initialised");
            // nothing to do here
            finish();
            return;
        }
        Kiip.getInstance().setUserId(Preferences.getData("user_id", ""));
        // getAndSet(false) consumes the shared flag, so one set flag yields a single checkin
        // moment across all activities.
        if (DataRewardsInitializer.getKiipCheckin().getAndSet(false)) {
            saveKiipMoment("checkin");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // every third resume saves a "returning" moment
        if (resumeCounter.decrementAndGet() <= 0) {
            resumeCounter.set(3);
            saveKiipMoment("returning");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (Kiip.getInstance() != null) {
            // The session callback is separate from this activity's callback, but both route any
            // reward into showReward.
            Kiip.getInstance().startSession(new Kiip.Callback() {
                @Override
                public void onFailed(Kiip kiip, Exception exception) {
                    Logger.w("airfox", "Kiip session could not be started in onStart() - Error: " + exception.getMessage());

                }

                @Override
                public void onFinished(Kiip kiip, Poptart poptart) {
                    Logger.i("airfox", "Kiip session started");
                    showReward(poptart);
                }
            });
        } else {
            Logger.w("airfox", "Kiip session could not be started in onStart()");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (Kiip.getInstance() != null) {
            Kiip.getInstance().endSession(new Kiip.Callback() {
                @Override
                public void onFailed(Kiip kiip, Exception exception) {
                    Logger.w("airfox", "Kiip session could not be stopped in onStop() - Error: " + exception.getMessage());
                }

                @Override
                public void onFinished(Kiip kiip, Poptart poptart) {
                    Logger.i("airfox", "Kiip session stopped");
                    showReward(poptart);
                }
            });
        } else {
            Logger.w("airfox", "Kiip session could not be stopped in onStop()");
        }

    }

    @Override
    public void onFailed(Kiip kiip, Exception exception) {
        Logger.w("airfox", "Kiip could not call a moment since it's not initialized - Error: " + exception.getMessage());
    }

    @Override
    public void onFinished(Kiip kiip, Poptart poptart) {
        showReward(poptart);
    }

    protected void saveKiipMoment(String identifier) {
        Logger.i("airfox", "Saving Kiip moment: " + identifier);
        if (Kiip.getInstance() != null) {
            // The result arrives at this activity's onFinished or onFailed.
            Kiip.getInstance().saveMoment(identifier, this);
        } else {
            Logger.w("airfox", "Kiip could not call a moment since it's not initialized");
        }
    }

    private void showReward(Poptart popTart) {
        // A successful call without a Poptart only logs; otherwise the fragment displays the
        // reward.
        if (popTart == null) {
            Logger.w("airfox", "Kiip successful moment, but no reward");
        } else {
            kiipFragment.showPoptart(popTart);
        }
    }

}
