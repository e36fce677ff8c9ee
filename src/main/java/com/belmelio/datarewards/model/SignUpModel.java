/*
 * Maps a signup or login response holding a user record, a message, a status flag and a token.
 * parseJson caches the result in a static field and saves the raw text under keyUserData only when
 * status is true. getInstance re-parses that saved text on every call.
 */
package com.belmelio.datarewards.model;

import galbeza.framework.utility.JsonUtil;
import galbeza.framework.utility.Preferences;

public class SignUpModel {


    private LoginData data;
    private String message;
    private boolean status;
    private String token;


    private static SignUpModel instance;

    public static SignUpModel getInstance() {
        String json = Preferences.getData("keyUserData", "");
        instance = parseJson(json);
        return instance;
    }

    public static SignUpModel parseJson(String json) {
        instance = JsonUtil.parseJson(json, SignUpModel.class);
        // A response whose status is false is still returned but not saved, so a failed attempt
        // does not overwrite the stored user.
        if (instance != null && instance.getStatus()) {
            Preferences.saveData("keyUserData", json);
        }
        return instance;

    }

    //Getter Methods


    public LoginData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }


    /**
     * Reads the Phone preference rather than the parsed phone data, so it does not depend on this
     * instance's fields.
     */
    public String getCompletePhoneNumber() {
        return Preferences.getData("Phone", "");
    }


    public boolean isPhoneVerified() {
        // A response without data or phone, such as a failed login, is not verified.
        return data != null && data.getPhone() != null && Boolean.TRUE.equals(data.getPhone().getVerified());
    }
}
