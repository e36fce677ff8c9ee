/*
 * Static helpers for string checks, integer parsing with a fallback, reading a string member from
 * a Gson JsonObject, and random strings drawn from a fixed character set.
 */
package com.belmelio.sdk.core.util;

import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Helper functions
 */
public class Utility {
    /**
     * Characters listed twice here, such as e and f, come up twice as often as the others.
     */
    private static final String CHARACTERS = "0123456789abcdefefghijklmnopqrstuvwxyz!@#$%^&*()_+=-}{][\":';/.,,>?'";
    private static Random rnd = new Random();

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * A null, empty, non-numeric or out-of-int-range s returns defaultValue, because parseInt
     * throws NumberFormatException for each.
     */
    public static int parseInteger(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A null json, a missing member or a JSON null value all return defaultValue.
     */
    public static String getString(JsonObject json, String name, String defaultValue) {
        return (json != null && json.get(name) != null && !json.get(name).isJsonNull())
                ? json.get(name).getAsString() : defaultValue;
    }

    /**
     * Each character is picked independently from the shared rnd, so results can repeat; len 0
     * returns "".
     */
    public static String getUniqueString(int len){
        StringBuilder sb = new StringBuilder(len);
        for(int i = 0; i < len; i++)
            sb.append(CHARACTERS.charAt(rnd.nextInt(CHARACTERS.length())));
        return sb.toString();
    }
}
