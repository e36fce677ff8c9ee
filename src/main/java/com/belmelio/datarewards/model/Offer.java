package com.belmelio.datarewards.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Single offer entry; offerTypes defaults to an empty list, though a JSON null would still replace
 * it with null.
 */
public class Offer {

    @Expose
    @SerializedName("store_id")
    private String storeId;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("provider")
    private String provider;
    @Expose
    @SerializedName("time_to_payout")
    private TimeToPayout timeToPayout;
    @Expose
    @SerializedName("thumbnail")
    private Thumbnail thumbnail;
    @Expose
    @SerializedName("teaser")
    private String teaser;
    @Expose
    @SerializedName("required_actions")
    private String requiredActions;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("offer_types")
    private List<OfferType> offerTypes = new ArrayList<OfferType>();
    @Expose
    @SerializedName("payout")
    private Float payout;
    @Expose
    @SerializedName("offer_id")
    private String offerId;

    /**
     * @return The storeId
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * @param storeId The store_id
     */
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * @return The link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param link The link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return The provider
     */
    public String getProvider() {
        return provider;
    }

    /**
     * @param provider The provider
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * @return The timeToPayout
     */
    public TimeToPayout getTimeToPayout() {
        return timeToPayout;
    }

    /**
     * @param timeToPayout The time_to_payout
     */
    public void setTimeToPayout(TimeToPayout timeToPayout) {
        this.timeToPayout = timeToPayout;
    }

    /**
     * @return The thumbnail
     */
    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    /**
     * @param thumbnail The thumbnail
     */
    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * @return The teaser
     */
    public String getTeaser() {
        return teaser;
    }

    /**
     * @param teaser The teaser
     */
    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    /**
     * @return The requiredActions
     */
    public String getRequiredActions() {
        return requiredActions;
    }

    /**
     * @param requiredActions The required_actions
     */
    public void setRequiredActions(String requiredActions) {
        this.requiredActions = requiredActions;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The offerTypes
     */
    public List<OfferType> getOfferTypes() {
        return offerTypes;
    }

    /**
     * @param offerTypes The offer_types
     */
    public void setOfferTypes(List<OfferType> offerTypes) {
        this.offerTypes = offerTypes;
    }

    /**
     * @return The payout
     */
    public Float getPayout() {
        return payout;
    }

    /**
     * @param payout The payout
     */
    public void setPayout(Float payout) {
        this.payout = payout;
    }

    /**
     * @return The offerId
     */
    public String getOfferId() {
        return offerId;
    }

    /**
     * @param offerId The offer_id
     */
    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * Two offers are equal only when both have a non-null, matching offerId and the same title.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Offer) {
            Offer offer = (Offer) o;
            // An offer whose offerId is null is never equal to another offer, or even to itself.
            if (this.offerId != null && offer.getOfferId() != null && this.offerId.equals(offer.getOfferId())) {
                if (this.title == null ? offer.getTitle() == null : this.title.equals(offer.getTitle())) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Sums the hashes of offerId and title, so offers that are equal always share a hash.
     */
    @Override
    public int hashCode() {
        // Fixed seed: 7 * 31 = 217, so an offer with both fields null hashes to 217.
        int hash = 7 * 31;
        hash += (null == offerId ? 0 : offerId.hashCode());
        hash += (null == title ? 0 : title.hashCode());
        return hash;
    }

    /**
     * Avoids showing the same text twice; teaser "Install" with actions "Install" gives "Install",
     * while actions "Open" gives "Install Open". A missing teaser or missing actions leaves the
     * other alone.
     */
    public String getDescription() {
        if (getTeaser() == null || getRequiredActions() == null) {
            return getTeaser() == null ? getRequiredActions() : getTeaser();
        }
        return getTeaser().equals(getRequiredActions()) ? getTeaser() : getTeaser() + " " + getRequiredActions();
    }
}
