/*
 * Public handle for layout and notification settings and for logout; the setters can be chained.
 */
package com.belmelio.datarewards;

import android.content.Context;

public interface DataRewards {
    DataRewards enableCompactLayout(boolean enable);

    void logout(Context context);

    DataRewards notifications(boolean show);
}
