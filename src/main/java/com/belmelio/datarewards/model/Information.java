/*
 * Maps the information block of OfferData with Gson: a support URL plus the vc name and vc display
 * name, read from snake_case keys.
 */
package com.belmelio.datarewards.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Information {
    /**
     * Every field stays null when its key is absent from the JSON.
     */
    @Expose
    @SerializedName("support_url")
    private String supportUrl;
    /**
     * Configuration reads the camelCase key vcName, while this class reads vc_name, so each
     * matches its own JSON shape.
     */
    @Expose
    @SerializedName("vc_name")
    private String vcName;
    @Expose
    @SerializedName("vc_display_name")
    private String vcDisplayName;

    /**
     * @return The supportUrl
     */
    public String getSupportUrl() {
        return supportUrl;
    }

    /**
     * @param supportUrl The support_url
     */
    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    /**
     * @return The vcName
     */
    public String getVcName() {
        return vcName;
    }

    /**
     * @param vcName The vc_name
     */
    public void setVcName(String vcName) {
        this.vcName = vcName;
    }

    /**
     * @return The vcDisplayName
     */
    public String getVcDisplayName() {
        return vcDisplayName;
    }

    /**
     * @param vcDisplayName The vc_display_name
     */
    public void setVcDisplayName(String vcDisplayName) {
        this.vcDisplayName = vcDisplayName;
    }


}
