/*
 * Holds the number, country code and device id for a signup. It keeps one current request in a
 * static field backed by the keySignupRequest preference. saveRequest makes this object the
 * current one and stores it as JSON. getRunningInstance returns the cached object, loading it from
 * storage when the cache is empty.
 */
package com.belmelio.datarewards.model;

import galbeza.framework.utility.JsonUtil;
import galbeza.framework.utility.Preferences;

public class SignupRequest {

    private static SignupRequest runningInstance;

    public static SignupRequest getRunningInstance() {
        // Only a null cache triggers loading, so a load that yields null is tried again on the
        // next call.
        if (runningInstance == null) {
            runningInstance = JsonUtil.parseJson(Preferences.getData("keySignupRequest", ""), SignupRequest.class);
        }
        return runningInstance;
    }

    private String number;
    private String countryCode;
    private String androidId;

    public String getAndroidId() {
        return androidId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getNumber() {
        return number;
    }

    public void saveRequest() {
        // Set before saving, so the cache holds this object even if the stored JSON is later read
        // back differently.
        runningInstance = this;
        Preferences.saveData("keySignupRequest", JsonUtil.convertToJson(this));
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
