/*
 * Collects settings for the data feature through chained setters and passes them all to
 * DataInitializer.init when built. Each setter stores one value and returns the same builder, so
 * the calls can come in any order before build. A user name, secret, MDN or SIM id that was never
 * set reaches init as null, and the data flag starts as true.
 */
package com.belmelio.datarewards;

import android.app.Application;

public class DataBuilder {
    private final Application mApplication;
    private final String mPackageName;
    private final String mAppUuid;
    private String mUserName;
    private String mUserSecret;
    /**
     * Defaults to true here, while DataInitializer's own flag stays false until init stores this
     * value.
     */
    private boolean mAllowData = true;
    private String mMDN;
    private String mSimCard;

    public DataBuilder(Application application, String packageName, String appUuid) {
        mApplication = application;
        mPackageName = packageName;
        mAppUuid = appUuid;
    }

    public DataBuilder allowData(boolean allowData) {
        mAllowData = allowData;
        return this;
    }

    public Data build(boolean debugBuild) {
        return DataInitializer.init(
                mApplication,
                mPackageName,
                mAppUuid,
                mUserName,
                mUserSecret,
                mMDN,
                mSimCard,
                mAllowData,
                debugBuild);
    }

    public void build() {
        // Debug mode is inferred from whether an MDN or SIM id was set: calling only mdn(...)
        // gives build(true), and calling neither gives build(false). The Data that is built is not
        // returned.
        build(mMDN != null || mSimCard != null);
    }

    public DataBuilder mdn(String mdn) {
        mMDN = mdn;
        return this;
    }

    public DataBuilder simcardId(String simcardId) {
        mSimCard = simcardId;
        return this;
    }

    public DataBuilder userCredentials(String userName, String userSecret) {
        mUserName = userName;
        mUserSecret = userSecret;
        return this;
    }
}
