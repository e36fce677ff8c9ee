package com.belmelio.datarewards.util;

import java.util.Locale;

public class FloatFormatter {
    /**
     * Float number formatter that uses default locale.
     * @param value value to format
     * @return formatted value
     */
    public static String format(float value) {
        // Uses the device locale, so the decimal separator varies, e.g. 2.25 may become "2,3" or
        // "2.3"; one digit after it.
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
