package com.belmelio.datarewards.util.phonefield;

import java.util.List;

/**
 * The countries the phone field offers, set once by the app.
 */
public class Countries {

    private static List<Country> countries;

    /**
     * Stores the caller's list itself, not a copy; a later call replaces it.
     */
    public static void setCountries(List<Country> countries) {
        Countries.countries = countries;
    }
}
