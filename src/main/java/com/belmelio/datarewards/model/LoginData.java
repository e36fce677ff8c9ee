/*
 * Holds the user record that SignUpModel keeps in its data field: device ids, a package name, a
 * SignupPhone, a registration date, an ssn list and two underscore-named fields. None of the
 * fields has @SerializedName, so a Gson mapping uses the field names themselves as keys. Renaming
 * a field therefore changes which key fills it.
 */
package com.belmelio.datarewards.model;

import java.util.List;

public class LoginData {
    private List<String> deviceids;

    private String packagename;

    private SignupPhone phone;

    /**
     * registrationdate and _id have getters only, so they are set by parsing, not by callers.
     */
    private String registrationdate;

    private List<String> ssn;

    private Long __v;

    private String _id;

    public List<String> getDeviceids() {
        return this.deviceids;
    }

    public void setDeviceids(List<String> deviceids) {
        this.deviceids = deviceids;
    }

    public String getPackagename() {
        return this.packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public SignupPhone getPhone() {
        return this.phone;
    }

    public void setPhone(SignupPhone phone) {
        this.phone = phone;
    }

    public String getRegistrationdate() {
        return this.registrationdate;
    }

    public List<String> getSsn() {
        return this.ssn;
    }

    public void setSsn(List<String> ssn) {
        this.ssn = ssn;
    }

    public Long get__v() {
        return this.__v;
    }

    public void set__v(Long __v) {
        this.__v = __v;
    }

    public String get_id() {
        return this._id;
    }
}
