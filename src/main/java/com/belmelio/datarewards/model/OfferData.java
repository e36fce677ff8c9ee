/*
 * Maps the data block of an offers response with Gson: the information block, one page of Offer
 * items and two paging fields. currentpage arrives as a String and pages as an Integer.
 * isMoreOffersAvailable compares the two to tell whether another page can be requested.
 */
package com.belmelio.datarewards.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OfferData {

    @Expose
    @SerializedName("information")
    private Information information;

    @Expose
    @SerializedName("currentpage")
    private String currentpage;

    @Expose
    @SerializedName("pages")
    private Integer pages;

    /**
     * An absent key keeps this empty list, but an explicit JSON null or setOffers(null) leaves
     * null.
     */
    @Expose
    @SerializedName("offers")
    private List<Offer> offers = new ArrayList<Offer>();

    /**
     * @return The information
     */
    public Information getInformation() {
        return information;
    }

    /**
     * @param information The information
     */
    public void setInformation(Information information) {
        this.information = information;
    }

    /**
     * @return The currentpage
     */
    public String getCurrentpage() {
        return currentpage;
    }

    /**
     * @param currentpage The currentpage
     */
    public void setCurrentpage(String currentpage) {
        this.currentpage = currentpage;
    }

    /**
     * @return The pages
     */
    public Integer getPages() {
        return pages;
    }

    /**
     * @param pages The pages
     */
    public void setPages(Integer pages) {
        this.pages = pages;
    }

    /**
     * @return The offers
     */
    public List<Offer> getOffers() {
        return offers;
    }

    /**
     * @param offers The offers
     */
    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    /**
     *
     * @return if more offers available from the server
     */
    public boolean isMoreOffersAvailable() {
        boolean result = false;
        // A null or empty page number means there are no more pages.
        if (TextUtils.isEmpty(this.currentpage)) {
            return result;
        } else {
            try {
                // Example: currentpage "2" with pages 3 gives true, and "3" with 3 gives false. A
                // non-numeric page, or a null pages that fails unboxing, throws into the catch
                // below, and the method returns false.
                if (Integer.parseInt(this.currentpage) < this.pages) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
