package com.belmelio.datarewards.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Subscriber record; every field is a string, including dates and the flags, so callers must parse
 * them themselves.
 */
public class Subscription {
    @Expose
    @SerializedName("address")
    private String address;
    /**
     * ads_mobile and ads_wifi are strings as received; their format is not checked here.
     */
    @Expose
    @SerializedName("ads_mobile")
    private String adsMobile;
    @Expose
    @SerializedName("ads_wifi")
    private String adsWifi;
    @Expose
    @SerializedName("app_id")
    private String appId;
    /**
     * auth_secret is carried as plain string data, with no encryption or masking in this model.
     */
    @Expose
    @SerializedName("auth_secret")
    private String authSecret;
    @Expose
    @SerializedName("auth_user")
    private String authUser;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("country")
    private String country;
    /**
     * created, fetched_on and last_update are timestamps left as unparsed strings.
     */
    @Expose
    @SerializedName("created")
    private String created;
    @Expose
    @SerializedName("customer")
    private String customer;
    @Expose
    @SerializedName("customer_uuid")
    private String customerUuid;
    /**
     * date_of_birth is also unparsed, and it may be null when the key is missing.
     */
    @Expose
    @SerializedName("date_of_birth")
    private String dateOfBirth;
    @Expose
    @SerializedName("domain")
    private String domain;
    /**
     * duplicate_auth_users and duplicate_lock are strings, not numbers or booleans.
     */
    @Expose
    @SerializedName("duplicate_auth_users")
    private String duplicateAuthUsers;
    @Expose
    @SerializedName("duplicate_lock")
    private String duplicateLock;
    @Expose
    @SerializedName("external_id")
    private String externalId;
    @Expose
    @SerializedName("fetched_on")
    private String fetchedOn;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("last_device_id")
    private String lastDeviceId;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("last_update")
    private String lastUpdate;
    /**
     * mdn is distinct from the phone data in SignupPhone; nothing here links the two.
     */
    @Expose
    @SerializedName("mdn")
    private String mdn;
    @Expose
    @SerializedName("simcard_id")
    private String simcardId;
    @Expose
    @SerializedName("state")
    private String state;
    /**
     * status is a string here, while SignUpModel uses a boolean status.
     */
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("zip")
    private String zip;

    /**
     * @return The address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address The address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @return The adsMobile
     */
    public String getAdsMobile() {
        return adsMobile;
    }

    /**
     * @param adsMobile The ads_mobile
     */
    public void setAdsMobile(String adsMobile) {
        this.adsMobile = adsMobile;
    }

    /**
     * @return The adsWifi
     */
    public String getAdsWifi() {
        return adsWifi;
    }

    /**
     * @param adsWifi The ads_wifi
     */
    public void setAdsWifi(String adsWifi) {
        this.adsWifi = adsWifi;
    }

    /**
     * @return The appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * @param appId The app_id
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @return The authSecret
     */
    public String getAuthSecret() {
        return authSecret;
    }

    /**
     * @param authSecret The auth_secret
     */
    public void setAuthSecret(String authSecret) {
        this.authSecret = authSecret;
    }

    /**
     * @return The authUser
     */
    public String getAuthUser() {
        return authUser;
    }

    /**
     * @param authUser The auth_user
     */
    public void setAuthUser(String authUser) {
        this.authUser = authUser;
    }

    /**
     * @return The city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city The city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return The country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country The country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return The created
     */
    public String getCreated() {
        return created;
    }

    /**
     * @param created The created
     */
    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * @return The customer
     */
    public String getCustomer() {
        return customer;
    }

    /**
     * @param customer The customer
     */
    public void setCustomer(String customer) {
        this.customer = customer;
    }

    /**
     * @return The customerUuid
     */
    public String getCustomerUuid() {
        return customerUuid;
    }

    /**
     * @param customerUuid The customer_uuid
     */
    public void setCustomerUuid(String customerUuid) {
        this.customerUuid = customerUuid;
    }

    /**
     * @return The dateOfBirth
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * @param dateOfBirth The date_of_birth
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * @return The domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain The domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * @return The duplicateAuthUsers
     */
    public String getDuplicateAuthUsers() {
        return duplicateAuthUsers;
    }

    /**
     * @param duplicateAuthUsers The duplicate_auth_users
     */
    public void setDuplicateAuthUsers(String duplicateAuthUsers) {
        this.duplicateAuthUsers = duplicateAuthUsers;
    }

    /**
     * @return The duplicateLock
     */
    public String getDuplicateLock() {
        return duplicateLock;
    }

    /**
     * @param duplicateLock The duplicate_lock
     */
    public void setDuplicateLock(String duplicateLock) {
        this.duplicateLock = duplicateLock;
    }

    /**
     * @return The externalId
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * @param externalId The external_id
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * @return The fetchedOn
     */
    public String getFetchedOn() {
        return fetchedOn;
    }

    /**
     * @param fetchedOn The fetched_on
     */
    public void setFetchedOn(String fetchedOn) {
        this.fetchedOn = fetchedOn;
    }

    /**
     * @return The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName The first_name
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return The gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender The gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @return The lastDeviceId
     */
    public String getLastDeviceId() {
        return lastDeviceId;
    }

    /**
     * @param lastDeviceId The last_device_id
     */
    public void setLastDeviceId(String lastDeviceId) {
        this.lastDeviceId = lastDeviceId;
    }

    /**
     * @return The lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName The last_name
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @return The lastUpdate
     */
    public String getLastUpdate() {
        return lastUpdate;
    }

    /**
     * @param lastUpdate The last_update
     */
    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * @return The mdn
     */
    public String getMdn() {
        return mdn;
    }

    /**
     * @param mdn The mdn
     */
    public void setMdn(String mdn) {
        this.mdn = mdn;
    }

    /**
     * @return The simcardId
     */
    public String getSimcardId() {
        return simcardId;
    }

    /**
     * @param simcardId The simcard_id
     */
    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    /**
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state The state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return The zip
     */
    public String getZip() {
        return zip;
    }

    /**
     * @param zip The zip
     */
    public void setZip(String zip) {
        this.zip = zip;
    }

}
