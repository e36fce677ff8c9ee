/*
 * Maps a configuration response with Gson: a user id, two Float settings for price per MB and
 * consumer share, the vc name and vc display name, and several app keys, ids, tokens and placement
 * ids. Some accessors use other names than their fields: getPricePerMB, getConsumerShare,
 * getCurrencyName and getCurrencyDisplayName read vcPricePerMB, vcConsumerShare, vcName and
 * vcDisplayName. Every field is a boxed or reference type, so a missing key leaves it null rather
 * than zero or empty. The class holds no logic and is filled only by parsing or by its setters.
 */
package com.belmelio.datarewards.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Configuration {

    @Expose
    @SerializedName("userId")
    private String userId;
    /**
     * Boxed Float, so an absent key gives null, and unboxing it in arithmetic throws a
     * NullPointerException.
     */
    @Expose
    @SerializedName("vcPricePerMB")
    private Float vcPricePerMB;
    @Expose
    @SerializedName("vcConsumerShare")
    private Float vcConsumerShare;
    @Expose
    @SerializedName("vcName")
    private String vcName;
    @Expose
    @SerializedName("vcDisplayName")
    private String vcDisplayName;
    /**
     * From here on the JSON keys start with a capital letter while the Java fields do not.
     * Matching uses the annotated key, so the field's own spelling does not affect parsing.
     */
    @Expose
    @SerializedName("PollFishApiKey")
    private String pollFishApiKey;
    @Expose
    @SerializedName("KiipAppKey")
    private String kiipAppKey;
    @Expose
    @SerializedName("KiipAppSecret")
    private String kiipAppSecret;
    @Expose
    @SerializedName("FyberAppId")
    private String fyberAppId;
    @Expose
    @SerializedName("FyberSecurityToken")
    private String fyberSecurityToken;
    @Expose
    @SerializedName("SupersonicAppKey")
    private String supersonicAppKey;
    @Expose
    @SerializedName("SupersonicOfferwallPlacementId")
    private String supersonicOfferwallPlacementId;
    @Expose
    @SerializedName("SupersonicVideoPlacementId")
    private String supersonicVideoPlacementId;


    /**
     * @return The userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId The userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return The vcPricePerMB
     */
    public Float getPricePerMB() {
        return vcPricePerMB;
    }

    /**
     * @param vcPricePerMB The vcPricePerMB
     */
    public void setPricePerMB(Float vcPricePerMB) {
        this.vcPricePerMB = vcPricePerMB;
    }

    /**
     * @return The vcConsumerShare
     */
    public Float getConsumerShare() {
        return vcConsumerShare;
    }

    /**
     * @param vcConsumerShare The vcConsumerShare
     */
    public void setConsumerShare(Float vcConsumerShare) {
        this.vcConsumerShare = vcConsumerShare;
    }

    /**
     * @return The vcName
     */
    public String getCurrencyName() {
        return vcName;
    }

    /**
     * @param vcName The vcName
     */
    public void setCurrencyName(String vcName) {
        this.vcName = vcName;
    }

    /**
     * @return The vcDisplayName
     */
    public String getCurrencyDisplayName() {
        return vcDisplayName;
    }

    /**
     * @param vcDisplayName The vcDisplayName
     */
    public void setCurrencyDisplayName(String vcDisplayName) {
        this.vcDisplayName = vcDisplayName;
    }

    /**
     * @return The pollFishApiKey
     */
    public String getPollFishApiKey() {
        return pollFishApiKey;
    }

    /**
     * @param pollFishApiKey The PollFishApiKey
     */
    public void setPollFishApiKey(String pollFishApiKey) {
        this.pollFishApiKey = pollFishApiKey;
    }

    /**
     * @return The kiipAppKey
     */
    public String getKiipAppKey() {
        return kiipAppKey;
    }

    /**
     * @param kiipAppKey The KiipAppKey
     */
    public void setKiipAppKey(String kiipAppKey) {
        this.kiipAppKey = kiipAppKey;
    }

    /**
     * @return The kiipAppSecret
     */
    public String getKiipAppSecret() {
        return kiipAppSecret;
    }

    /**
     * @param kiipAppSecret The KiipAppSecret
     */
    public void setKiipAppSecret(String kiipAppSecret) {
        this.kiipAppSecret = kiipAppSecret;
    }

    /**
     * @return The fyberAppId
     */
    public String getFyberAppId() {
        return fyberAppId;
    }

    /**
     * @param fyberAppId The FyberAppId
     */
    public void setFyberAppId(String fyberAppId) {
        this.fyberAppId = fyberAppId;
    }

    /**
     * @return The fyberSecurityToken
     */
    public String getFyberSecurityToken() {
        return fyberSecurityToken;
    }

    /**
     * @param fyberSecurityToken The FyberSecurityToken
     */
    public void setFyberSecurityToken(String fyberSecurityToken) {
        this.fyberSecurityToken = fyberSecurityToken;
    }

    /**
     * @return The supersonicAppKey
     */
    public String getSupersonicAppKey() {
        return supersonicAppKey;
    }

    /**
     * @param supersonicAppKey The SupersonicAppKey
     */
    public void setSupersonicAppKey(String supersonicAppKey) {
        this.supersonicAppKey = supersonicAppKey;
    }

    /**
     * @return The supersonicOfferwallPlacementId
     */
    public String getSupersonicOfferwallPlacementId() {
        return supersonicOfferwallPlacementId;
    }

    /**
     * @param supersonicOfferwallPlacementId The SupersonicOfferwallPlacementId
     */
    public void setSupersonicOfferwallPlacementId(String supersonicOfferwallPlacementId) {
        this.supersonicOfferwallPlacementId = supersonicOfferwallPlacementId;
    }

    /**
     * @return The supersonicVideoPlacementId
     */
    public String getSupersonicVideoPlacementId() {
        return supersonicVideoPlacementId;
    }

    /**
     * @param supersonicVideoPlacementId The SupersonicVideoPlacementId
     */
    public void setSupersonicVideoPlacementId(String supersonicVideoPlacementId) {
        this.supersonicVideoPlacementId = supersonicVideoPlacementId;
    }

}
