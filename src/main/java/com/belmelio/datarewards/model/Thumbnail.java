package com.belmelio.datarewards.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Two image URLs for the same thumbnail; either one may be null when its key is absent.
 */
public class Thumbnail {
    @Expose
    @SerializedName("lowres")
    private String lowres;
    @Expose
    @SerializedName("hires")
    private String hires;

    /**
     * @return The lowres
     */
    public String getLowres() {
        return lowres;
    }

    /**
     * @param lowres The lowres
     */
    public void setLowres(String lowres) {
        this.lowres = lowres;
    }

    /**
     * @return The hires
     */
    public String getHires() {
        return hires;
    }

    /**
     * @param hires The hires
     */
    public void setHires(String hires) {
        this.hires = hires;
    }

}
