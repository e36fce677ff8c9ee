/*
 * Chained builder that collects rewards settings and passes them, with an optional callback, to
 * DataRewardsInitializer.init. Each setter stores one value and returns the builder.
 * build(debugBuild) passes a null callback. Recharge starts on and app update starts off.
 * Credentials, MDN and SIM id that were never set stay null.
 */
package com.belmelio.datarewards;

import android.app.Application;

public class DataRewardsBuilder {
    private final Application mApplication;
    private final String mPackageName;
    private final String mAppUuid;
    private String mUserName;
    private String mUserSecret;
    private boolean mAllowRecharge = true;
    private boolean mAppUpdate;
    private String mMDN;
    private String mSimCard;

    public DataRewardsBuilder(Application application, String packageName, String appUuid) {
        mApplication = application;
        mPackageName = packageName;
        mAppUuid = appUuid;
    }

    public DataRewardsBuilder allowRecharge(boolean allowRecharge) {
        mAllowRecharge = allowRecharge;
        return this;
    }

    public DataRewardsBuilder appUpdate(boolean appUpdate) {
        mAppUpdate = appUpdate;
        return this;
    }

    public DataRewards build(boolean debugBuild) {
        return build(debugBuild, null);
    }

    public DataRewards build(boolean debugBuild, DataRewardsInitializer.Callback callback) {
        return DataRewardsInitializer.init(
                mApplication,
                mPackageName,
                mAppUuid,
                mUserName,
                mUserSecret,
                mMDN,
                mSimCard,
                mAllowRecharge,
                mAppUpdate,
                debugBuild,
                callback);
    }

    public void build() {
        // As in DataBuilder, debug mode is true only if an MDN or SIM id was set. The DataRewards
        // that is built is not returned, so notifications or layout settings cannot be chained
        // onto this call.
        build(mMDN != null || mSimCard != null);
    }

    public DataRewardsBuilder mdn(String mdn) {
        mMDN = mdn;
        return this;
    }

    public DataRewardsBuilder simcardId(String simcardId) {
        mSimCard = simcardId;
        return this;
    }

    /**
     * Both values are set together; passing null clears the stored ones.
     */
    public DataRewardsBuilder userCredentials(String userName, String userSecret) {
        mUserName = userName;
        mUserSecret = userSecret;
        return this;
    }
}
