package com.belmelio.datarewards.util.phonefield;

/**
 * A country the phone field accepts: ISO code, name and calling code.
 */
public class Country {

    private final String code;
    private final String name;
    /**
     * Held as an int, so it carries no plus sign or leading zeros.
     */
    private final int dialCode;

    public Country(String code, String name, int dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }
}
