/*
 * Lets the user turn their earned balance into a mobile recharge. setupViews fills the screen, and
 * a tap on the recharge button runs validateAmount and then a confirm dialog. Confirming queues
 * request 16 with the app UUID and the amount, and onPostExecute handles the result. Error code
 * 1005 asks for a new token (request 17), which on success resubmits the same rechargeAmount. The
 * tokenRequested flag ties these steps together so one attempt renews the token at most once.
 * Balance updates arrive over EventBus between onCreate and onDestroy and refresh the earned text.
 */
package com.belmelio.datarewards.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belmelio.datarewards.BalanceStore;
import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.datarewards.R;
import com.belmelio.datarewards.model.RechargeModel;
import com.belmelio.datarewards.model.SignUpModel;
import com.belmelio.datarewards.model.TokenModel;
import com.belmelio.datarewards.util.BalanceChangedEvent;
import com.belmelio.datarewards.util.SessionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galbeza.framework.utility.Preferences;
import galbeza.framework.utility.Util;

public class RechargeFragment extends BaseFragment {
    /**
     * Minimum recharge: prefilled into the input, shown in the hint text, and used in
     * validateAmount both as the lowest accepted amount and as the lowest balance that allows any
     * recharge.
     */
    private static final int RECHARGE_MIN_AMOUNT = 5;
    private EditText amountInput;
    private String currency;
    /**
     * Set only by validateAmount; the confirm dialog, the success dialog and the post-token
     * resubmission all reuse the value from the last validation.
     */
    private int rechargeAmount;
    private TextView earnedView;
    private boolean tokenRequested;

    /**
     * "1005" leads to a single token renewal, "1006" signs out, and any other code leads to the
     * failure dialog; a null code matches neither literal and also leads to the failure dialog.
     */
    private void handleErrorCode(String code) {
        if ("1005".equalsIgnoreCase(code)) {
            retryWithToken();
        } else if ("1006".equalsIgnoreCase(code)) {
            signOut();
        } else {
            handleRechargeFailure();
        }
    }

    private void submitRecharge(int amount) {
        // Clears a warning left from an earlier attempt; showInternetWarning shows it again if the
        // request is reported as lacking a connection.
        hideViews(new int[]{R.id.lay_internet_warn});
        executeTask(16, new Object[]{RechargeModel.class, DataRewardsInitializer.getAppUuid(), amount});
    }

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    /**
     * Parses the stored "Phone" preference with the SIM country as default region and rebuilds it
     * as "(area) rest" from the national significant number, e.g. national number 2125550100 with
     * an area-code length of 3 gives "(212) 5550100". If parsing throws, the stored string is
     * returned unchanged.
     */
    private String getFormattedPhoneNumber() {
        String phone = Preferences.getData("Phone", "");
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        TelephonyManager teleMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeName = teleMgr.getSimCountryIso().toUpperCase();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, countryCodeName);
            phone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

            String numberStr = phoneUtil.getNationalSignificantNumber(phoneNumber);
            int areaCodeLength = phoneUtil.getLengthOfGeographicalAreaCode(phoneNumber);
            String areaCode = "";

            // A length of 0 leaves areaCode empty, so the result then starts with "() " followed
            // by the whole national number.
            if (areaCodeLength > 0) {
                areaCode = numberStr.substring(0, areaCodeLength);
                numberStr = numberStr.substring(areaCodeLength);
            }
            phone = String.format("(%s) %s", areaCode, numberStr);
        } catch (NumberParseException e) {
        }
        return phone;
    }

    /**
     * Builds the amount, the currency and the sign-up phone number into one message; only the
     * confirm button goes on to submit.
     */
    private void showConfirmDialog() {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(getString(R.string.recharge_value,
                rechargeAmount + ""))
                .append(" ").append(currency).append("\n")
                .append(getString(R.string.mobile_number,
                        SignUpModel.getInstance().getCompletePhoneNumber()));

        Util.createAlertDialog(getActivity(),
                messageBuilder.toString(),
                getString(R.string.title_confirm_recharge), true,
                getString(R.string.Confirm), getString(R.string.cancel), new Util.DialogListener() {
                    @Override
                    public void onCancelPressed(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onOKPressed(DialogInterface dialog, int which) {
                        submitRecharge(rechargeAmount);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Checks in order: empty, not an integer, below the minimum, balance below the minimum,
     * balance below the amount. The first failing check sets its error and makes the result false.
     * Example: balance 20 and input 25 passes the first four checks and fails on insufficient
     * balance. rechargeAmount keeps a parsed value even when a later check fails.
     */
    private boolean validateAmount() {
        String amount = getViewText(R.id.et_recharge_amount);
        boolean isValid;

        EditText amountInput = (EditText) findView(R.id.et_recharge_amount);
        // Resets any error from the previous click so only the current failure is shown.
        amountInput.setError(null);

        if (amount == null || TextUtils.isEmpty(amount)) {
            isValid = false;
            amountInput.setError(getString(R.string.enter_amount_to_recharge));
        } else {
            try {
                rechargeAmount = Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                amountInput.setError(getString(R.string.error_invalid_recharge_amount));
                return false;
            }

            if (rechargeAmount < RECHARGE_MIN_AMOUNT) {
                isValid = false;
                amountInput.setError(getString(R.string.error_min_recharge_amount, String.valueOf(RECHARGE_MIN_AMOUNT), Preferences.getCurrency()));
            } else {
                float balance = BalanceStore.getBalance();
                // The balance floor is checked before the balance is compared with the amount.
                // With a balance of 3 and an input of 10, the minimum-balance message is shown
                // rather than the insufficient-balance one.
                if (balance < RECHARGE_MIN_AMOUNT) {
                    isValid = false;
                    amountInput.setError(getString(R.string.error_min_30));
                } else if (balance < rechargeAmount) {
                    isValid = false;
                    amountInput.setError(getString(R.string.error_insufficient_balance));
                } else {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    private void retryWithToken() {
        if (!tokenRequested) {
            requestToken();
            // Set after the request is queued; a successful recharge or the failure dialog clears
            // it, so each recharge renews the token once.
            tokenRequested = true;
        } else {
            handleRechargeFailure();
        }
    }

    private void requestToken() {
        executeTask(17, new Object[]{TokenModel.class, DataRewardsInitializer.getAppUuid()});
    }

    private void signOut() {
        SessionUtil.signOut(getActivity());
    }

    /**
     * Clearing the flag here lets the next recharge attempt renew the token again.
     */
    private void handleRechargeFailure() {
        tokenRequested = false;
        showRechargeFailureDialog();
    }

    /**
     * Uses the same message layout as the confirm dialog but offers only an OK button.
     */
    private void showRechargeSuccess() {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(getString(R.string.recharge_value,
                rechargeAmount + "")).append(" ").append(currency).append("\n")
                .append(getString(R.string.mobile_number,
                        SignUpModel.getInstance().getCompletePhoneNumber()));

        Util.createAlertDialog(getActivity(),
                messageBuilder.toString(),
                getString(R.string.title_recharge_success), true,
                getString(android.R.string.ok), null, null).show();
    }

    private void showRechargeFailureDialog() {
        Util.createAlertDialog(getActivity(),
                getString(R.string.msg_recharge_failure),
                getString(R.string.title_recharge_failure), true,
                getString(android.R.string.ok), null, null).show();
    }

    /**
     * Prefills the input with the minimum amount, fills the earned text only when a SignUpModel
     * instance exists, and wires the button and error-clearing listeners.
     */
    @Override
    public void setupViews() {
        String amount = BalanceStore.getBalanceText();
        setText(amount, R.id.tv_mb);
        currency = Preferences.getCurrency();

        amountInput = (EditText) findView(R.id.et_recharge_amount);
        setText(getString(R.string.rewards_recharge_min_amount,
                String.valueOf(RECHARGE_MIN_AMOUNT), currency), R.id.tv_min_amount);

        earnedView = (TextView) findView(R.id.tv_number);
        if (SignUpModel.getInstance() != null) {
            earnedView.setText(getString(R.string.rewards_recharge_earned,
                    amount));
            earnedView.setTypeface(null, Typeface.BOLD);
        }

        setText(currency, R.id.tv_mb);
        setClickListeners(new int[]{R.id.btn_recharge});
        amountInput.setText(String.valueOf(RECHARGE_MIN_AMOUNT));

        // Focus changes and taps both drop a stale validation error once the user returns to the
        // field.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (amountInput.getError() != null) {
                    amountInput.setError(null);
                }
            }
        });

        amountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountInput.getError() != null) {
                    amountInput.setError(null);
                }
            }
        });

        TextView numberExtra = (TextView) findView(R.id.tv_number_extra);
        FragmentActivity activity = getActivity();
        // The extra-number view may be missing from the layout. getFormattedPhoneNumber
        // dereferences getActivity, so a null activity skips it.
        if (numberExtra != null && activity != null) {
            numberExtra.setText(getString(R.string.rewards_recharge_earned_extra,
                    getFormattedPhoneNumber()));
        }
    }

    @Override
    protected void showInternetWarning(int requestCode) {
        // Shows the warning for every request code.
        showViews(new int[]{R.id.lay_internet_warn});
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recharge;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // validateAmount runs only for the recharge button, and the dialog opens only when it
        // returns true.
        if (v.getId() == R.id.btn_recharge && validateAmount()) {
            showConfirmDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so events arrive for the
        // whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. The amount is truncated to an int, so 12.7 shows as "12"
     * followed by the currency.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BalanceChangedEvent event) {
        if (earnedView != null) {
            earnedView.setText(getString(R.string.rewards_recharge_earned,
                    String.format("%d %s", (int) event.getAmount(), Preferences.getCurrency())));
        }
    }

    /**
     * A null response for either request leaves the screen unchanged, with no dialog.
     */
    @Override
    public void onPostExecute(Object response, int requestCode, Object... params) {
        super.onPostExecute(response, requestCode, params);
        switch (requestCode) {
            case 17: {
                if (response != null) {
                    TokenModel tokenResponse = (TokenModel) response;
                    boolean status = tokenResponse.isStatus();
                    if (status) {
                        // Resubmits the last validated amount; tokenRequested stays true, so a
                        // second 1005 goes to the failure dialog.
                        submitRecharge(rechargeAmount);
                    } else {
                        handleRechargeFailure();
                    }
                }
                break;
            }
            case 16: {
                if (response != null) {
                    RechargeModel rechargeModel = (RechargeModel) response;
                    if (rechargeModel.isStatus()) {
                        // Clears the retry flag, posts the new balance for onEvent and other
                        // subscribers, then shows the success dialog.
                        tokenRequested = false;
                        BalanceChangedEvent.post(rechargeModel.getBalance());
                        showRechargeSuccess();
                    } else {
                        handleErrorCode(rechargeModel.getCode());
                    }
                }
                break;
            }
        }
    }
}
