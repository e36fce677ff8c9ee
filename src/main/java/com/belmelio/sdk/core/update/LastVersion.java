package com.belmelio.sdk.core.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson Model object containing data about The App's last version
 *
 */
public class LastVersion {

    /**
     * Field names map to the snake_case JSON keys via SerializedName.
     */
    @SerializedName("version_label")
    @Expose
    private String versionLabel;
    /**
     * Boxed Integer stays null when version_code is absent from the JSON.
     */
    @SerializedName("version_code")
    @Expose
    private Integer versionCode;
    @SerializedName("apk_url")
    @Expose
    private String apkUrl;
    @SerializedName("release_date")
    @Expose
    private String releaseDate;
    /**
     * Kept as a raw string; no parsing to boolean or date happens here.
     */
    @SerializedName("published")
    @Expose
    private String published;

    /**
     *
     * @return
     * The versionLabel
     */
    public String getVersionLabel() {
        return versionLabel;
    }

    /**
     *
     * @param versionLabel
     * The version_label
     */
    public void setVersionLabel(String versionLabel) {
        this.versionLabel = versionLabel;
    }

    /**
     *
     * @return
     * The versionCode
     */
    public Integer getVersionCode() {
        return versionCode;
    }

    /**
     *
     * @param versionCode
     * The version_code
     */
    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    /**
     *
     * @return
     * The apkUrl
     */
    public String getApkUrl() {
        return apkUrl;
    }

    /**
     *
     * @param apkUrl
     * The apk_url
     */
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     *
     * @return
     * The releaseDate
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     *
     * @param releaseDate
     * The release_date
     */
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     *
     * @return
     * The published
     */
    public String getPublished() {
        return published;
    }

    /**
     *
     * @param published
     * The published
     */
    public void setPublished(String published) {
        this.published = published;
    }

}
