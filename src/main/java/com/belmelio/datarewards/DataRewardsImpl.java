/*
 * Implements DataRewards by writing flags to preferences through PreferenceUtil, which the static
 * readers return. Logout is handed to DataRewardsInitializer.
 */
package com.belmelio.datarewards;

import android.content.Context;

import com.belmelio.sdk.core.util.PreferenceUtil;

public class DataRewardsImpl implements DataRewards {
    private static final String ENABLE_COMPACT_LAYOUT = "ENABLE_COMPACT_LAYOUT";
    private static final String SHOW_NOTIFICATIONS = "SHOW_NOTIFICATIONS";

    public static Boolean isCompactLayoutEnabled() {
        // Returns null when compact layout was never set, so callers can tell an unset value from
        // an explicit false.
        return PreferenceUtil.hasPreference(ENABLE_COMPACT_LAYOUT) ?
                PreferenceUtil.getBoolean(ENABLE_COMPACT_LAYOUT, false) : null;
    }

    public static boolean showNotifications() {
        // Unlike compact layout, a value that was never set reads as false.
        return PreferenceUtil.getBoolean(SHOW_NOTIFICATIONS, false);
    }

    @Override
    public DataRewards enableCompactLayout(boolean enabled) {
        PreferenceUtil.putBoolean(ENABLE_COMPACT_LAYOUT, enabled);
        return this;
    }

    @Override
    public void logout(Context context) {
        DataRewardsInitializer.logout(context);
    }

    @Override
    public DataRewards notifications(boolean show) {
        PreferenceUtil.putBoolean(SHOW_NOTIFICATIONS, show);
        return this;
    }
}
