/*
 * Lists the supported reward currencies, each tied to string resources for its name and display
 * name and to a large icon drawable. fromDisplayName matches a display string, ignoring case,
 * against each constant's localized display name. It returns the first match, or null when none
 * matches. HomeActivity uses it to map the configured currency and to choose the wording of the
 * earned-amount dialog.
 */
package com.belmelio.datarewards;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import org.jetbrains.annotations.Nullable;

public enum CurrencyType {
    MBS(1, R.string.currency_megabytes, R.string.currency_megabytes_display, R.drawable.mb_icon_large),
    CENTS(2, R.string.currency_cents, R.string.currency_cents_display, R.drawable.cents_icon_large);

    private int mId;

    @StringRes
    private int mName;

    @StringRes
    private int mDisplayName;

    @DrawableRes
    private int mCurrencyDisplayIcon;

    CurrencyType(int id, @StringRes int name, @StringRes int displayName, @DrawableRes int currencyIcon) {
        mId = id;
        mName = name;
        mDisplayName = displayName;
        mCurrencyDisplayIcon = currencyIcon;
    }

    @Nullable
    public static CurrencyType fromDisplayName(@NonNull Context context, @NonNull String displayName) {
        // Case is ignored on both sides, so "mbs" and "MBs" find the same constant as long as one
        // resource renders to that text.
        for (CurrencyType currency : values()) {
            if (currency.getDisplayName(context).toLowerCase().equals(displayName.toLowerCase())) {
                return currency;
            }
        }

        return null;
    }

    @NonNull
    public String getName(@NonNull Context context) {
        return context.getString(mName);
    }

    @NonNull
    public String getDisplayName(@NonNull Context context) {
        return context.getString(mDisplayName);
    }
}
