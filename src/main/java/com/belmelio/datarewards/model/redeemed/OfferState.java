/*
 * Describes one offer entry inside a redeem response. Gson fills the annotated fields from JSON
 * keys such as "offer_id", "payout" and "status", and every one of them except status is kept as a
 * string. Two more fields, state and isFirst, carry no serialization annotations;
 * RedeemResponse.getOfferStatusList writes them while it merges the pending and incomplete lists
 * into one.
 */
package com.belmelio.datarewards.model.redeemed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfferState {

    /**
     * Time to payout, click date and payout all arrive as strings, so any numeric or date use
     * needs parsing by whoever reads them.
     */
    @SerializedName("time_to_payout")
    @Expose
    private String time_to_payout;
    @SerializedName("clickdate")
    @Expose
    private String clickdate;
    @SerializedName("offer_id")
    @Expose
    private String offer_id;
    @SerializedName("payout")
    @Expose
    private String payout;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    /**
     * Unlike its neighbours, provider has no SerializedName or Expose annotation, so whether Gson
     * fills it depends on how the Gson instance is configured.
     */
    private String provider;
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("teaser")
    @Expose
    private String teaser;
    /**
     * Status is a boxed Integer and is null when the key is absent; comparing it to an int without
     * a null check throws NullPointerException on unboxing.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("title")
    @Expose
    private String title;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Display label written by RedeemResponse.getOfferStatusList: "Verifying" for pending entries
     * and "incomplete" for incomplete ones.
     */
    private String state;

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Set to true by getOfferStatusList only on the first entry of each group; that method never
     * sets it back to false, so an object marked once keeps true.
     */
    private boolean isFirst;
    /**
     * 
     * @return
     *     The timeToPayout
     */
    public String getTime_to_payout() {
        return time_to_payout;
    }

    /**
     * 
     * @param time_to_payout
     *     The time_to_payout
     */
    public void setTime_to_payout(String time_to_payout) {
        this.time_to_payout = time_to_payout;
    }

    /**
     * 
     * @return
     *     The clickdate
     */
    public String getClickdate() {
        return clickdate;
    }

    /**
     * 
     * @param clickdate
     *     The clickdate
     */
    public void setClickdate(String clickdate) {
        this.clickdate = clickdate;
    }

    /**
     * 
     * @return
     *     The offer_id
     */
    public String getOffer_id() {
        return offer_id;
    }

    /**
     * 
     * @param offer_id
     *     The offer_id
     */
    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    /**
     * 
     * @return
     *     The payout
     */
    public String getPayout() {
        return payout;
    }

    /**
     * 
     * @param payout
     *     The payout
     */
    public void setPayout(String payout) {
        this.payout = payout;
    }

    /**
     * 
     * @return
     *     The thumbnail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * 
     * @param thumbnail
     *     The thumbnail
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * 
     * @return
     *     The provider
     */
    public String getProvider() {
        return provider;
    }

    /**
     * 
     * @param provider
     *     The provider
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * 
     * @return
     *     The _id
     */
    public String get_id() {
        return _id;
    }

    /**
     * 
     * @param _id
     *     The _id
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * 
     * @return
     *     The teaser
     */
    public String getTeaser() {
        return teaser;
    }

    /**
     * 
     * @param teaser
     *     The teaser
     */
    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    /**
     * 
     * @return
     *     The status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }


}
