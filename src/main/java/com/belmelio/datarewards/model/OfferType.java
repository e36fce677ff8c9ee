/*
 * Maps one entry of an offer's offer_types list with Gson: a numeric type id and a readable label.
 * Both are reference types, so a missing key leaves null rather than zero.
 */
package com.belmelio.datarewards.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfferType {
    @Expose
    @SerializedName("offer_type_id")
    private Integer offerTypeId;
    @Expose
    @SerializedName("readable")
    private String readable;
    /**
     * 
     * @return
     *     The offerTypeId
     */
    public Integer getOfferTypeId() {
        return offerTypeId;
    }

    /**
     * 
     * @param offerTypeId
     *     The offer_type_id
     */
    public void setOfferTypeId(Integer offerTypeId) {
        this.offerTypeId = offerTypeId;
    }

    /**
     * 
     * @return
     *     The readable
     */
    public String getReadable() {
        return readable;
    }

    /**
     * 
     * @param readable
     *     The readable
     */
    public void setReadable(String readable) {
        this.readable = readable;
    }

}
