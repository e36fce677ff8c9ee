/*
 * Shows the rewards home screen: a tab pager of reward fragments under a header that shows the
 * balance. onCreate applies an optional theme and sends the user to SplashActivity when the SDK is
 * not initialized. It then builds the tab list before the pager adapter that reads it, and picks a
 * compact or full header, which fixes the view that shows the balance. Balance updates come from
 * BalanceChangedEvent while the screen is resumed and from the request-code-20 task started by a
 * push broadcast. Both paths store the value through BalanceStore and redraw the header. One
 * isDialogVisible flag keeps the push and earned-amount dialogs from stacking.
 */
package com.belmelio.datarewards.activity;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belmelio.datarewards.ActivityEvent;
import com.belmelio.datarewards.BalanceStore;
import com.belmelio.datarewards.CurrencyType;
import com.belmelio.datarewards.DataInitializer;
import com.belmelio.datarewards.DataRewardsImpl;
import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.datarewards.NotificationFlags;
import com.belmelio.datarewards.R;
import com.belmelio.datarewards.fragment.DataFragment;
import com.belmelio.datarewards.fragment.EarnFragment;
import com.belmelio.datarewards.fragment.RechargeFragment;
import com.belmelio.datarewards.fragment.RedeemedFragment;
import com.belmelio.datarewards.model.BalanceModel;
import com.belmelio.datarewards.tab.TabType;
import com.belmelio.datarewards.util.BalanceChangedEvent;
import com.belmelio.datarewards.util.FloatFormatter;
import com.belmelio.datarewards.util.ListPagerAdapter;
import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galbeza.framework.ListAdapters.CustomPagerAdapter;
import galbeza.framework.activity.BaseActivity;
import galbeza.framework.utility.Preferences;
import galbeza.framework.utility.Util;

/**
 * Needed because adapter items come back untyped and are cast to raw Pair.
 */
@SuppressWarnings("unchecked")
public class HomeActivity extends KiipActivity implements CustomPagerAdapter.PagerAdapterInterface {
    /**
     * Intent extra key; its int value is a style resource applied before the activity's views are
     * created.
     */
    public static final String THEME_ID = "themeId";

    /**
     * The four fragments are created lazily in getFragmentItem and cached, so each tab type always
     * maps to the same instance.
     */
    private EarnFragment earnFragment;
    private RedeemedFragment redeemedFragment;
    private RechargeFragment rechargeFragment;
    private DataFragment dataFragment;
    /**
     * Each entry holds a TabType ordinal and a tab title. List order is pager order, and the
     * adapter and getPageTitle both index it by position.
     */
    List<Pair<Integer, String>> tabs = new ArrayList<>();
    /**
     * Assigned in onCreate from either the compact or the full header; setBalanceHeader and the
     * count-up animation write to it.
     */
    private TextView digitView;
    private ViewPager viewPager;

    ListPagerAdapter mTabsPagerAdapter;
    /**
     * Read from the "isFirstLogin" extra. While true it suppresses the earned-amount dialog, and
     * the first saveBalance clears it.
     */
    boolean isFirstLogin = false;

    /**
     * Set while either dialog is open and cleared by both buttons of both dialogs, so a second
     * dialog is skipped rather than queued.
     */
    private boolean isDialogVisible = false;

    @Override
    public Fragment getFragmentItem(int position, Object item) {
        Fragment fragment = null;
        // The adapter was built from tabs, so the item is one of its pairs.
        Pair<Integer, String> pair = (Pair) mTabsPagerAdapter.itemAt(position);
        Integer tab = pair.first;

        // An ordinal that matches no constant resolves to NONE and yields a null fragment. For
        // example, ordinal 2 resolves to REDEEMED and returns the cached RedeemedFragment.
        TabType type = TabType.NONE;
        if (tab != null) {
            type = TabType.fromOrdinal(tab);

            switch (type) {
                case NONE:
                    break;
                case EARN:
                    if (earnFragment == null) {
                        earnFragment = EarnFragment.newInstance();
                    }
                    fragment = earnFragment;
                    break;
                case REDEEMED:
                    if (redeemedFragment == null) {
                        redeemedFragment = RedeemedFragment.newInstance();
                    }
                    fragment = redeemedFragment;
                    break;
                case RECHARGE:
                    if (rechargeFragment == null) {
                        rechargeFragment = RechargeFragment.newInstance();
                    }
                    fragment = rechargeFragment;
                    break;
                case DATA:
                    if (dataFragment == null) {
                        dataFragment = DataFragment.newInstance();
                    }
                    fragment = dataFragment;
                    break;
            }
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position, Object item) {
        // The item argument is ignored; the position alone indexes tabs.
        return tabs.get(position).second;
    }

    @Override
    protected boolean isRegistrationNeeded() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so the views inflated later use it. A missing
        // extra keeps AppTheme.
        Bundle extras = getIntent().getExtras();
        int themeId = R.style.AppTheme;
        if (extras != null) {
            themeId = extras.getInt(THEME_ID, R.style.AppTheme);
        }

        try {
            super.setTheme(themeId);
        } catch(Exception e){
            Logger.w("airfox", getClass().getSimpleName() + " Theme id is not valid");
        }

        super.onCreate(savedInstanceState);
        // Returning here skips all layout setup, so viewPager and digitView stay null. onResume
        // repeats the same check before touching them.
        if (!DataRewardsInitializer.isInitialized()) {
            Logger.w("airfox", getClass().getSimpleName() + " was called without the SDK being properly initialized -> starting SplashActivity");
            SplashActivity.restart(this, null);
            return;
        }

        setContentView(R.layout.activity_home);

        // Tapping the logo six times within two seconds enables debug logging, sends the events and shows debug information
        final View logoView = findViewById(R.id.iv_logo);
        if (logoView != null) {
            logoView.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime;
                private int clickCount;
                @Override
                public void onClick(View v) {
                    // The two-second window is measured from the first tap of the current run,
                    // because lastClickTime is set only when the count is zero.
                    if ((System.currentTimeMillis() - lastClickTime) > 2000) {
                        clickCount = 0;
                    }

                    if (clickCount == 0) {
                        lastClickTime = System.currentTimeMillis();
                    }

                    // The post-increment compares the old count, so the sixth tap sees 5 and
                    // fires: taps one to five raise the count to 5.
                    if ((clickCount++) == 5) {
                        clickCount = 0;

                        // Hands this activity to any bus subscriber of ActivityEvent before the
                        // debug dialog opens.
                        EventBus.getDefault().post(new ActivityEvent(HomeActivity.this));

                        // logging stays on while the dialog is shown; confirming sets it to the opposite of its previous state
                        final boolean debugLoggingEnabled = Logger.debugLogging();
                        Logger.enableDebugLogging(true);

                        try {
                            AirFoxMobileSdk.api().sendEventsV2();
                        } catch (RemoteException e) {
                            // ignored
                        }

                        final String message = String.format("Debug Build: %s\nBuildConfig.DEBUG: %s\nApp UUID: %s\n", DataRewardsInitializer.debugBuild(), false, DataRewardsInitializer.getAppUuid());
                        Util.createAlertDialog(HomeActivity.this, message, HomeActivity.this.getString(R.string.app_name), false, HomeActivity.this.getString(android.R.string.ok), null,
                                new Util.DialogListener() {
                                    // Cancel leaves debug logging forced on, since only OK
                                    // restores it from the saved state.
                                    @Override
                                    public void onCancelPressed(DialogInterface dialog, int which) {
                                    }

                                    @Override
                                    public void onOKPressed(DialogInterface dialog, int which) {
                                        Logger.enableDebugLogging(!debugLoggingEnabled);
                                    }
                                }).show();
                    }
                }
            });
        }

        // Must run before the adapter is created, because the adapter is given the tabs list that
        // initTabs fills.
        initTabs();
        viewPager = findViewById(R.id.viewpager);
        TabLayout digitTabLayout = findViewById(R.id.tab_layout);
        mTabsPagerAdapter = new ListPagerAdapter<>(getSupportFragmentManager(), tabs, this);
        // Keeps pages up to two positions away from the current one alive instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mTabsPagerAdapter);
        digitTabLayout.setupWithViewPager(viewPager);

        TextView digitInfoView;
        // A null result means no value was set in code; true or false overrides the theme.
        Boolean compactLayout = DataRewardsImpl.isCompactLayoutEnabled();
        // fall back to the theme attribute when no value was set
        if(compactLayout == null){

            // A theme without the attribute yields false, and the TypedArray is recycled once
            // read.
            TypedArray compactLayoutEnabled = obtainStyledAttributes(new int[]{R.attr.datarewardsCompactLayout});
            compactLayout = compactLayoutEnabled.getBoolean(0, false);
            compactLayoutEnabled.recycle();
        }

        if (compactLayout) {
            findViewById(R.id.layout_header_component).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_header).setVisibility(View.GONE);
            digitInfoView = findViewById(R.id.currency_info_component);
            //update the digit view
            digitView = findViewById(R.id.tv_mb_component);
            // Registers the header views whose ids onClick sends to TransactionActivity.
            setOnClickListener(digitInfoView.getId(), R.id.tv_mb_component, R.id.iv_icon_component);
        } else {
            findViewById(R.id.layout_header_component).setVisibility(View.GONE);
            findViewById(R.id.layout_header).setVisibility(View.VISIBLE);

            digitInfoView = findViewById(R.id.currency_info);
            // setup textViews
            digitView = findViewById(R.id.tv_mb);
            setOnClickListener(digitView.getId(), R.id.iv_icon);
        }

        // When the configured currency names a CurrencyType, its localized display name is saved
        // for BalanceStore.getBalanceText. An unmatched name leaves the saved currency unchanged.
        CurrencyType currencyType = CurrencyType.fromDisplayName(this, DataRewardsInitializer.getCurrency());
        if (currencyType != null) {
            Preferences.saveCurrency(currencyType.getDisplayName(this));
        }

        String digitHeaderMessage = getResources().getString(R.string.reward_earn_balance_msg);
        // An empty string resource hides the header message entirely.
        if (digitHeaderMessage.length() == 0) {
            digitInfoView.setVisibility(View.GONE);
        } else {
            //set the message digit header
            digitInfoView.setVisibility(View.VISIBLE);
            digitInfoView.setText(getResources().getString(R.string.reward_earn_balance_msg));
        }
        String token = Preferences.getData("regToken", "");
        // Only whether a token exists is logged, never its value.
        Log.d(TAG, "Token check :" + (token != null && token.length() > 0));
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            isFirstLogin = bundle.getBoolean("isFirstLogin", false);
        }
        // cancel all shown notifications
        clearPushNotifications();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // super.onClick runs first; any balance header element then opens the transaction screen.
        if (id == R.id.iv_icon || id == R.id.tv_mb ||
                id == R.id.tv_mb_component || id == R.id.currency_info_component || id == R.id.iv_icon_component || id ==
                R.id.currency_info_component) {

            startNextActivity(TransactionActivity.class);
        }
    }

    protected void initTabs() {
        // Insertion order fixes positions: EARN is 0 and REDEEMED is 1, followed by RECHARGE and
        // DATA when allowed. With recharge off and data on, DATA sits at 2. loadPendingFragment
        // relies on REDEEMED being 1.
        tabs.add(Pair.create(TabType.EARN.ordinal(), getString(R.string.rewards_earn_title)));
        tabs.add(Pair.create(TabType.REDEEMED.ordinal(), getString(R.string.rewards_pending_title)));
        if (DataRewardsInitializer.allowRecharge()) {
            tabs.add(Pair.create(TabType.RECHARGE.ordinal(), getString(R.string.rewards_recharge_title)));
        }
        if (DataInitializer.allowData()) {
            tabs.add(Pair.create(TabType.DATA.ordinal(), getString(R.string.data_title)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onCreate's guard so an uninitialized start never reaches the bus or digitView.
        if (!DataRewardsInitializer.isInitialized()) {
            Logger.w("airfox", getClass().getSimpleName() + " was called without the SDK being properly initialized -> starting SplashActivity");
            SplashActivity.restart(this, null);
            return;
        }

        // register eventbus
        EventBus.getDefault().register(this);
        // set digit header value
        setBalanceHeader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running activity refreshes the redeemed list if that
        // fragment exists yet.
        if (redeemedFragment != null) {
            redeemedFragment.reload();
        }
    }

    @Override
    protected void updateUIElements() {
        // Shows the no-internet warning layout when there is no connection.
        if (!Util.isConnectingToInternet(getRunningInstance())) {
            showVisibility(R.id.lay_internet_warn);
        } else {
            hideVisibility(R.id.lay_internet_warn);
        }
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BalanceChangedEvent event) {
        // Saving comes first because it compares against the previously stored balance; the header
        // then shows the new value.
        saveUpdatedBalanceFromFragments(event.getAmount());
        setBalanceHeader();
    }

    public void onPushReceived(Intent intent) {
        String pushTitle = intent.getStringExtra("pushTitle");
        String pushMessage = intent.getStringExtra("pushMessage");
        showPushDialog(pushTitle, pushMessage);
        // The flag is process-wide in NotificationFlags, so other screens can see that a push
        // arrived.
        NotificationFlags.pushReceived = true;
        loadPendingFragment();
    }

    @Override
    public void onReceive(Intent intent) {
        super.onReceive(intent);
        // Only this action triggers the dialog, the pending-tab reload and a balance refresh;
        // other broadcasts go to super alone.
        if ("ACTION_PUSH_BROADCAST".equals(intent.getAction())) {
            onPushReceived(intent);
            getBalance();
        }
    }

    @Override
    public void onPreExecute(int requestCode) {
        // nothing to do here
    }

    @Override
    public void onPostExecute(Object o, int requestCode, Object... objects) {
        switch (requestCode) {
            // 20 is the request code getBalance uses. A null result or a false status leaves the
            // stored balance and the header untouched.
            case 20:
                BalanceModel data = (BalanceModel) o;
                if (data != null && data.isStatus()) {
                    float balance = data.getBalance();
                    // Unlike BalanceChangedEvent, this path shows no dialog or animation; it just
                    // stores and redraws.
                    saveBalance(balance);
                    setBalanceHeader();
                }
                break;
        }
    }

    private void getBalance() {
        // Runs the balance request for this app's UUID; the result comes back through
        // onPostExecute with code 20.
        executeTask(20, BalanceModel.class, DataRewardsInitializer.getAppUuid());
    }

    private void setBalanceHeader() {
        String balance = BalanceStore.getBalanceText();
        // Writes BalanceStore's formatted text, which already includes the currency suffix.
        setText(balance, digitView.getId());
    }

    private void clearPushNotifications() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has shown.
        manager.cancelAll();
    }

    /**
     * The dialog and the count-up run only when the balance grows. For example, stored 10 and new
     * 15 shows a dialog for 5 and animates from 10 to 15, while an equal or lower value is saved
     * silently.
     */
    private void saveUpdatedBalanceFromFragments(float balanceInMB) {
        float oldBalance = BalanceStore.getBalance();
        if (oldBalance < balanceInMB) {
            showBalanceDialog(balanceInMB - oldBalance);
            showDigitAnimation(oldBalance, balanceInMB);
        }
        saveBalance(balanceInMB);
    }

    private void saveBalance(float balance) {
        BalanceStore.saveBalance(balance);
        // The first save after login clears isFirstLogin, so later increases can show the
        // earned-amount dialog.
        isFirstLogin = false;
    }

    private void loadPendingFragment() {
        // Position 1 is the REDEEMED tab (see initTabs).
        if (1 == viewPager.getCurrentItem()) {
            // On any other tab nothing reloads here; the fragment may still be null if never
            // shown.
            if (redeemedFragment != null) {
                redeemedFragment.reload();
            }
        }
    }

    private void showBalanceDialog(float earnedAmount) {
        // Needs notifications enabled, a balance already saved since login, and no other dialog
        // open.
        if (DataRewardsImpl.showNotifications() && !isFirstLogin && !isDialogVisible) {
            isDialogVisible = true;

            String alertMessage;
            CurrencyType currencyType = CurrencyType.fromDisplayName(this, DataRewardsInitializer.getCurrency());
            // A configured currency that matches no CurrencyType is named as configured.
            String currencyTypeName = currencyType != null ? currencyType.getName(this) : DataRewardsInitializer.getCurrency();
            String alertTitle;
            // Amounts in cents are formatted with FloatFormatter. Any other currency uses
            // String.valueOf, so an earned 5 appears as "5.0".
            if (currencyType == CurrencyType.CENTS) {
                alertTitle = getString(R.string.earned_amount_title, FloatFormatter.format(earnedAmount), currencyTypeName);
                alertMessage = getString(R.string.earned_amount_cent, FloatFormatter.format(earnedAmount), currencyTypeName.toLowerCase());
            } else {
                alertTitle = getString(R.string.earned_amount_title, String.valueOf(earnedAmount), currencyTypeName);
                alertMessage = getString(R.string.earned_amount_mb, String.valueOf(earnedAmount), currencyTypeName.toLowerCase());
            }

            Util.createAlertDialog(this, alertMessage, alertTitle, false, getString(android.R.string.ok), null,
                    new Util.DialogListener() {
                        @Override
                        public void onOKPressed(DialogInterface dialog, int id) {
                            // Both buttons clear the flag so the next dialog can open.
                            isDialogVisible = false;
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelPressed(DialogInterface dialog, int id) {
                            isDialogVisible = false;
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void showPushDialog(String alertTitle, String alertMessage) {
        // A push arriving while another dialog is open is not shown, though the caller still sets
        // the flag and reloads.
        if (!isDialogVisible) {
            isDialogVisible = true;
            Util.createAlertDialog(this, alertMessage, alertTitle, false, getString(android.R.string.ok), null, new Util
                    .DialogListener() {
                @Override
                public void onOKPressed(DialogInterface dialog, int id) {
                    isDialogVisible = false;
                    dialog.dismiss();
                }

                @Override
                public void onCancelPressed(DialogInterface dialog, int id) {
                    isDialogVisible = false;
                    dialog.dismiss();
                }
            }).show();
        }
    }

    private String getAnimationFormattedValue(String opValue) {
        // Strings made only of digits and dots pass unchanged; anything else gets ".0" appended,
        // for example "-3" becomes "-3.0".
        return (!opValue.matches("[.0-9]+")) ? opValue + ".0" : opValue;
    }

    private void showDigitAnimation(float oldBalance, float newBalance) {
        // Both ends are truncated to int: 10.7 to 15.5 animates 10 to 15 over two seconds. The
        // last frame overwrites the header that onEvent set, so it ends on "15" plus the currency.
        final ValueAnimator animator = ValueAnimator.ofInt((int) oldBalance, (int) newBalance);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final String opValue = animation.getAnimatedValue().toString();
                digitView.setText(getAnimationFormattedValue(opValue) + " " + Preferences.getCurrency());
            }
        });
        animator.start();
    }
}
