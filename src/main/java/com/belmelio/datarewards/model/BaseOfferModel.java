/*
 * Maps an offers response through Gson keys: an error message, a long balance and an OfferData
 * payload. parseJson parses the text with JsonUtil and keeps the result in a static field shared
 * by every instance. It stores the raw text under keyOffersData only when a non-null object comes
 * back.
 */
package com.belmelio.datarewards.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galbeza.framework.utility.JsonUtil;
import galbeza.framework.utility.Preferences;

public class BaseOfferModel extends BaseModel {

    @Expose
    @SerializedName("error_message")
    private String error_message;

    @Expose
    @SerializedName("balance")
    private long balance;

    @Expose
    @SerializedName("data")
    private OfferData data;

    private static BaseOfferModel runningInstance;

    public long getBalance() {
        return balance;
    }

    public OfferData getData() {
        return data;
    }

    public String getErrorMessage() {
        return error_message;
    }

    public BaseOfferModel parseJson(String json) {
        // The receiver's own fields are neither read nor filled. A null result clears the static
        // field but leaves the text stored by the last successful parse.
        runningInstance = JsonUtil.parseJson(json, BaseOfferModel.class);
        if (runningInstance != null) {
            Preferences.saveData("keyOffersData", json);
        }
        return runningInstance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setData(OfferData data) {
        this.data = data;
    }

    public void setErrorMessage(String error_message) {
        this.error_message = error_message;
    }
}
