/*
 * Wraps Gson with default settings, building a new instance per call, so no state is shared
 * between calls.
 */
package galbeza.framework.utility;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtil {

    /**
     * Returns null for an empty or malformed text.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static String convertToJson(Object object) {
        return new Gson().toJson(object);
    }
}
