/*
 * True for any text that is neither null nor zero-length; spaces count.
 */
package galbeza.framework.utility;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
