package com.belmelio.sdk.core.security;

import com.google.gson.JsonObject;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.SntpClient;
import com.belmelio.sdk.core.util.Utility;

/**
 * Abstract class to store and retrieve locally stored data for authentication
 */
public abstract class CredentialManager {

    /**
     * Save authentication user id and secret for User Basic Authentication
     * @param authUser Authentication user id
     * @param authSecret Authentication secret
     */
    public static void saveCredentials(String authUser, String authSecret) {
        // Both values go through KeyManager.encrypt, which hands back its input unchanged on null,
        // empty or when encryption throws, so the stored string is not always ciphertext.
        String authUserEnc = KeyManager.encrypt(authUser);
        String authSecretEnc = KeyManager.encrypt(authSecret);

        PreferenceUtil.putString("mgen_auth_user", authUserEnc);
        PreferenceUtil.putString("mgen_auth_secret", authSecretEnc);
    }

    /**
     * Returns previously saved Authentication user id
     * @return The retrieved user id
     */
    public static String getAuthUser() {
        // Missing preference gives "" and short-circuits to ""; decrypt is only reached for a
        // stored value.
        String authUserEnc = PreferenceUtil.getString("mgen_auth_user", "");
        return Utility.isNullOrEmpty(authUserEnc) ? "" : KeyManager.decrypt(authUserEnc);
    }

    /**
     * Returns previously saved Authentication secret
     * @return The retrieved authentication secret
     */
    public static String getAuthSecret() {
        String authSecretEnc = PreferenceUtil.getString("mgen_auth_secret", "");
        return Utility.isNullOrEmpty(authSecretEnc) ? "" : KeyManager.decrypt(authSecretEnc);
    }

    /**
     * Stores the Refresh JWT token. This call expects
     * the caller to extract the refresh token from the positive
     * login response.
     *
     * @param result GSON document which contains the refresh token as a data member
     */
    public static void saveRefreshToken(JsonObject result) {

        // A response with no or an empty refresh_token leaves any previously saved token in place.
        String token = Utility.getString(result, "refresh_token", null);
        if (!Utility.isNullOrEmpty(token)) {

            String tokenEnc = KeyManager.encrypt(token);
            PreferenceUtil.putString("mgen_refresh_token", tokenEnc);
        }
    }

    /**
     * Returns previously stored refresh JWT token; returns "" if not saved before
     * @return Refresh token
     */
    public static String getRefreshToken() {

        // No emptiness check here: decrypt returns an empty input as is, so "" still comes back as
        // "".
        String tokenEnc = PreferenceUtil.getString("mgen_refresh_token", "");
        return KeyManager.decrypt(tokenEnc);
    }

    /**
     * Stores the Short-Lived Access JWT Token (= the JWT). This call expects the caller to extract the
     * short-lived token and expiration time from the positive authentication response.
     *
     * @param result GSON document which contains the access token and its expiration time as data members
     */
    public static void saveAccessToken(JsonObject result) {

        String token = Utility.getString(result, "access_token", null);
        // Both fields must be present; a token without expiration_seconds is ignored entirely, and
        // the earlier token and expiry stay.
        String expiration = Utility.getString(result, "expiration_seconds", "");

        if (!Utility.isNullOrEmpty(token) && !Utility.isNullOrEmpty(expiration)) {

            String tokenEnc = KeyManager.encrypt(token);
            PreferenceUtil.putString("mgen_access_token", tokenEnc);

            // An unparseable expiration falls back to Integer.MAX_VALUE seconds, roughly 68 years,
            // so the token is treated as effectively never expiring.
            int tokenTTL = Utility.parseInteger(expiration, Integer.MAX_VALUE);
            // The 1000L literal forces long arithmetic, so the seconds-to-millis product cannot
            // overflow int; e.g. 3600 gives 3,600,000 ms past the SNTP clock.
            long tokenExpiration = SntpClient.currentTimeMillis() + tokenTTL*1000L; // expiration time comes in seconds, make it millis
            PreferenceUtil.putLong("mgen_access_token_ttl", tokenExpiration);
        }
    }

    /**
     * Returns a previously saved Access JWT token; returns "" if not found
     * @return Access JWT token
     */
    public static String getAccessToken() {

        String tokenEnc = PreferenceUtil.getString("mgen_access_token", "");
        return KeyManager.decrypt(tokenEnc);
    }

    private static long getAccessTokenTTL() {
        // With no stored expiry the default Long.MAX_VALUE makes hasExpired() report false.
        return PreferenceUtil.getLong("mgen_access_token_ttl", Long.MAX_VALUE);
    }

    /**
     * True only when both the user id and the secret decode to non-empty strings.
     */
    public static boolean hasAuthCredentials() {
        String authUser = CredentialManager.getAuthUser();
        String authSecret = CredentialManager.getAuthSecret();

        return (!Utility.isNullOrEmpty(authUser) && !Utility.isNullOrEmpty(authSecret));
    }

    /**
     * Returns the authentication status. The user is authenticated if there is a previously stored refresh token and
     * access token.
     * @return true if user is authenticated;  false otherwise
     */
    public static boolean isAuthenticated() {

        String refreshToken= getRefreshToken();
        String accessToken= getAccessToken();

        // Only presence is checked here; a saved access token counts even if hasExpired() is true.
        return (!Utility.isNullOrEmpty(refreshToken) && !Utility.isNullOrEmpty(accessToken));
    }

    /**
     * Returns true if the previously retrieved Access token has expired; it is up to the calling module to
     * determine the appropriate action to be taken
     * @return true if access token has expired; false otherwise
     */
    public static boolean hasExpired() {

        // Compared against the SNTP-corrected clock, the same source used when the expiry was
        // saved.
        return (getAccessTokenTTL() < SntpClient.currentTimeMillis());
    }

    public static void saveDataRewardsToken(JsonObject result) {

        // Unlike the JWT tokens, this token is kept unencrypted and an empty string is still
        // saved.
        String token = Utility.getString(result, "token", null);
        if (token !=null) {
            PreferenceUtil.putString("mgen_datarewards_token", token);
        }
    }

    public static void addDataRewardsToken(JsonObject params) {

        // Nothing is added to params when no non-empty token was saved.
        String token = PreferenceUtil.getString("mgen_datarewards_token", "");
        if (!Utility.isNullOrEmpty(token)) {
            params.addProperty("token", token);
            if (Logger.debugLogging()) {
                Logger.i(Logger.LOG_TAG, "dr token added");
            }
        }
    }
}
