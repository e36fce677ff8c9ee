/*
 * Holds the two offer lists of a redeem response, read by Gson from the "pending" and "incomplete"
 * keys; both start empty, so a missing key leaves an empty list instead of null, though the
 * setters accept null.
 */
package com.belmelio.datarewards.model.redeemed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    @SerializedName("pending")
    @Expose
    private List<OfferState> pending = new ArrayList<>();
    @SerializedName("incomplete")
    @Expose
    private List<OfferState> incomplete = new ArrayList<>();


    public List<OfferState> getIncomplete() {
        return incomplete;
    }

    public List<OfferState> getPending() {
        return pending;
    }

    public void setIncomplete(List<OfferState> incomplete) {
        this.incomplete = incomplete;
    }

    public void setPending(List<OfferState> pending) {
        this.pending = pending;
    }
}
