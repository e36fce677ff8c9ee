/*
 * Maps an app UUID and a CallType to an endpoint URL. EndPoint uses getEndPoint for each call and
 * getFirstEndPoint as the app-independent fallback when that lookup gives null. checkPrecondition
 * uses hasEndPoint to reject unknown apps.
 */
package com.belmelio.sdk.core.endpoints;

public interface EndPointsConfig {
    public enum CallType {
        API_SUBSCRIPTION,
        API_UPDATE,
        API_CONFIG,
        API_EVENT_BATCH,
        API_REGISTER_FCMTOKEN,
        API_CREATE_SUBSCRIBER,
        API_AUTHENTICATE,
        API_REFRESH_TOKEN,
        API_DR_SIGNUP,
        API_DR_CONFIG,
        API_DR_CONFIRM_OTP,
        API_DR_EXCHANGE_TOKEN,
        API_DR_GET_OFFERS,
        API_DR_TRANSACTIONS,
        API_DR_RECHARGE,
        API_DR_REGISTER_FCMTOKEN,
        API_DR_GETBALANCE,
        API_DR_REGISTER_CLICK,
        API_DR_REDEEMED,
    }

    String getEndPoint(String appUuid, CallType callType);

    String getFirstEndPoint(CallType callType);

    boolean hasEndPoint(String appUuid);
}
