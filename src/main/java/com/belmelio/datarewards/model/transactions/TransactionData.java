package com.belmelio.datarewards.model.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the transaction list: what happened, the amount and when.
 */
public class TransactionData {

    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The amount is a float and passes through FloatFormatter for display. The date is the
     * server's text, shown as is.
     */
    @SerializedName("amount")
    @Expose
    private float amount;
    @SerializedName("date")
    @Expose
    private String date;

    public String getDescription() {
        return description;
    }

    public float getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}
