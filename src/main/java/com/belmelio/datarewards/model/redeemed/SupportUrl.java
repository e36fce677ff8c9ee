package com.belmelio.datarewards.model.redeemed;

/**
 * Neither field is annotated, so JSON keys must match the names "provider" and "supporturl"
 * exactly.
 */
public class SupportUrl {

    private String provider;
    private String supporturl;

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
     *     The supporturl
     */
    public String getUrl() {
        return supporturl;
    }

    /**
     * 
     * @param supporturl
     *     The supporturl
     */
    public void setUrl(String supporturl) {
        this.supporturl = supporturl;
    }

}
