package com.belmelio.sdk.core.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson Model object of the update answer, holding the App's last version
 *
 */
public class App {

    /**
     * Filled by Gson from "last_version"; null when the answer lacks that key.
     */
    @SerializedName("last_version")
    @Expose
    private LastVersion lastVersion;

    /**
     *
     * @return
     * The lastVersion
     */
    public LastVersion getLastVersion() {
        return lastVersion;
    }
}
