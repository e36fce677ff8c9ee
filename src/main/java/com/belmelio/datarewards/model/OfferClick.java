/*
 * Carries one offer's display fields as plain strings. These include payout, thumbnail and time to
 * payout, which Offer holds as Float, Thumbnail and TimeToPayout objects. It implements
 * Serializable so it can be passed with Java serialization, and every field is a String, so the
 * whole object serializes.
 */
package com.belmelio.datarewards.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * renaming a field changes it, and forms serialized earlier then fail to read.
 */
public class OfferClick implements Serializable {

    private String offer_id;
    private String title;
    private String teaser;
    private String payout;
    private String thumbnail;
    private String time_to_payout;
    private String provider;

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTime_to_payout() {
        return time_to_payout;
    }

    public void setTime_to_payout(String time_to_payout) {
        this.time_to_payout = time_to_payout;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
