/*
 * Holds the phone part of a user record. It has getters only, so its fields are set by parsing.
 */
package com.belmelio.datarewards.model;

public class SignupPhone {

    private String number;

    private int countrycode;

    /**
     * Can be null. SignUpModel.isPhoneVerified treats null as not verified.
     */
    private Boolean verified;

    private String otp;

    public String getNumber() {
        return this.number;
    }

    public int getCountrycode() {
        return this.countrycode;
    }

    public Boolean getVerified() {
        return this.verified;
    }

    public String getOtp() {
        return this.otp;
    }
}
