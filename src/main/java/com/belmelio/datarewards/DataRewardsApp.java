/*
 * Runs when the process starts. It limits the phone-field country list to the United States, turns
 * off debug logging, and builds the rewards feature with a fixed package, app id, MDN and SIM id.
 * Recharge, app updates and notifications are switched on.
 */
package com.belmelio.datarewards;

import android.app.Application;

import com.belmelio.datarewards.util.phonefield.Countries;
import com.belmelio.datarewards.util.phonefield.Country;
import com.belmelio.sdk.core.util.Logger;

import java.util.Collections;
import java.util.List;

public class DataRewardsApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        List<Country> countries = Collections.singletonList(new Country("us", "United States", 1));
        Countries.setCountries(countries);
        // The same flag controls both logging and the debug mode passed to build.
        final boolean debugBuild = false;
        Logger.enableDebugLogging(debugBuild);
        new DataRewardsBuilder(this,
                "com.belmelio.life.datarewards.staging",
                "YOUR_APP_UUID")
                .mdn("15555550100")
                .simcardId("89000000000000000000")
                .allowRecharge(true)
                .appUpdate(true)
                .build(debugBuild)
                .notifications(true);
    }
}
