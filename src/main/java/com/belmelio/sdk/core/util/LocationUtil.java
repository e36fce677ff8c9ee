package com.belmelio.sdk.core.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 *
 * Utility class for retrieving information regarding the available Location Providers (e.g. GPS, Network based location, etc)
 *
 */
public class LocationUtil {

    /**
     * Returns the last known current location from all available providers
     * @param context Activity context
     *
     * @return Android Address object, containing the last known current location. The latitude and longitude stay
     * unset when no location can be obtained
     */
    public static Address getCurrentLocation(Context context) {

        // Coordinates are only set when a provider returns a last known location.
        Address curAddr = new Address(Locale.getDefault());
        LocationManager locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Criteria with no requirements; true restricts the choice to enabled providers.
        String bestProvider = locMgr.getBestProvider(criteria, true);

        boolean locationFound = getLocation(locMgr, bestProvider, curAddr);
        if (!locationFound) {
            List<String> providers = locMgr.getAllProviders();
            for (String provider : providers) {
                // The best provider was already tried, so it is skipped in the fallback loop.
                if (!provider.equals(bestProvider)) {
                    locationFound = getLocation(locMgr, provider, curAddr);
                    if (locationFound) {
                        // The first provider that returns a fix wins; the rest are not queried.
                        break;
                    }
                }
            }
        }

        return curAddr;
    }

    /**
     *
     * @param locMgr Android LocationManager instance
     * @param providerType Android LocationProvider provider type (e.g. GPS, etc)
     * @param curAddr Address object to be filled with the retrieved location (if any)
     *
     * @return true if a valid location was retrieved; false otherwise
     */
    private static boolean getLocation(LocationManager locMgr, String providerType, Address curAddr) {

        boolean bOk = false;
        try {
            // Returns a cached fix only; no new location request is started.
            Location curLocation = locMgr.getLastKnownLocation(providerType);
            if (curLocation != null) {
                curAddr.setLatitude(curLocation.getLatitude());
                curAddr.setLongitude(curLocation.getLongitude());
                bOk = true;
            }
        } catch (SecurityException ex) {
            Logger.w(Logger.LOG_TAG, "Can't retrieve location for "+providerType+": "+ex.getMessage());
        } catch (IllegalArgumentException ex) {
            Logger.w(Logger.LOG_TAG, "Can't retrieve location for "+providerType+": "+ex.getMessage());
        }
        return bOk;
    }
}
