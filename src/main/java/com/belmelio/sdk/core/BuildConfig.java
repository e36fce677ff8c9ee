package com.belmelio.sdk.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belmelio.sdk.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final String API_URL = "https://old-api.sdkhost.example";
  public static final String API_DATAREWARDS_URL = "https://rewards-api.sdkhost.example";
  public static final String api_user_security = "API_USER_SECURITY_PLACEHOLDER";
  public static final String API_SUBSCRIPTION = "/api/subscriber/subscription";
  public static final String API_UPDATE = "/api/config/latest-app-version/%s";
  public static final String API_CONFIG = "/api/config/waterfall/%s/%s";
  public static final String API_EVENT_BATCH = "/api/event/batch";
  public static final String API_REGISTER_FCMTOKEN = "/api/subscriber/registerfcmtoken/%s/%s";
  public static final String API_CREATE_SUBSCRIBER = "/api/subscriber/create-username-subscriber";
  public static final String API_AUTHENTICATE = "/api/subscriber/authenticate";
  public static final String API_REFRESH_TOKEN = "/api/subscriber/refresh-app-token";

  public static final String API_DR_SIGNUP = "/v1/users/signup";
  public static final String API_DR_CONFIG = "/v1/config/networks";
  public static final String API_DR_CONFIRM_OTP = "/v1/users/confirmotp";
  public static final String API_DR_EXCHANGE_TOKEN = "/v1/users/exchangetoken";
  public static final String API_DR_GET_OFFERS = "/v2/offers";
  public static final String API_DR_TRANSACTIONS = "/v1/users/transactions";
  public static final String API_DR_RECHARGE = "/v1/users/recharge";
  public static final String API_DR_REGISTER_FCMTOKEN = "/v1/users/registerfcmtoken";
  public static final String API_DR_GETBALANCE = "/v1/users/transactions/getbalance";
  public static final String API_DR_REGISTER_CLICK = "/v1/offers/register/click";
  public static final String API_DR_REDEEMED = "/v1/offers/redeemed";
  public static final String API_DATAREWARDS_URL_STAGING = "http://staging-rewards-api.sdkhost.example";
  public static final String API_URL_STAGING = "http://staging-api.sdkhost.example";
}
