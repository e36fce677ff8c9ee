/*
 * Builds JSON request bodies for the data-rewards calls and sends each through the inherited post
 * helper. Every public method keeps the same order: checkPrecondition on appUuid, a body holding
 * appUuid and the device id plus call-specific fields, CredentialManager.addDataRewardsToken on
 * the finished body, and then an endpoint lookup by CallType. Responses come back through
 * EPCallbackWrapper, which passes each successful result to CredentialManager.saveDataRewardsToken
 * before forwarding the JSON text to the caller's IRestCallback. Token handling for both requests
 * and responses therefore goes through CredentialManager.
 */
package com.belmelio.sdk.core.endpoints;

import android.os.Build;
import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.belmelio.sdk.core.IRestCallback;
import com.belmelio.sdk.core.security.CredentialManager;
import com.belmelio.sdk.core.util.PhoneUtil;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.Utility;

public class DatarewardsEndPoints extends EndPoint {
	
	public DatarewardsEndPoints(EndPointsConfig endPoint) {
		super(endPoint);
	}
	
	/**
	 * The phone number goes under "phone". Gson stores a null mdn or packageName as JSON null
	 * rather than leaving the key out.
	 */
	public void signup(final String appUuid, String mdn, String packageName, IRestCallback callback) throws RemoteException {
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		postParams.addProperty("phone", mdn);
		postParams.addProperty("appUuid", appUuid);
		postParams.addProperty("deviceid", PhoneUtil.getDeviceId());
		postParams.addProperty("packagename", packageName);
		// This call comes after every field has been set, as in all methods here, so whatever it
		// adds lands in the same body that is posted below.
		CredentialManager.addDataRewardsToken(postParams);

		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_SIGNUP);
		post(appUuid, endPoint, postParams, "Signup", new EPCallbackWrapper(callback));
	}
	
	public void getConfig(final String appUuid, IRestCallback callback) throws RemoteException {
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		postParams.addProperty("appUuid",  appUuid);
		postParams.addProperty("deviceid",  PhoneUtil.getDeviceId());
		CredentialManager.addDataRewardsToken(postParams);
		
		String ep = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_CONFIG);
		// Only this method formats its endpoint, with appUuid as the single argument; every other
		// method passes the looked-up endpoint to post unchanged.
		String endPoint = String.format(ep, appUuid);
		post(appUuid, endPoint, postParams, "DR Config", new EPCallbackWrapper(callback));
	}	

	public void sendOTP(final String appUuid, final String otp, final IRestCallback callback) throws RemoteException {
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		postParams.addProperty("otp",  otp);
		postParams.addProperty("appUuid",  appUuid);
		postParams.addProperty("deviceid",  PhoneUtil.getDeviceId());
		CredentialManager.addDataRewardsToken(postParams);
		
		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_CONFIRM_OTP);
		post(appUuid, endPoint, postParams, "OTP confirmation", new EPCallbackWrapper(callback));
	}
	
	/**
	 * Sends the value currently stored under the preference key "mgen_datarewards_token" as
	 * "currenttoken", next to whatever addDataRewardsToken adds. A successful reply passes through
	 * EPCallbackWrapper and so through saveDataRewardsToken.
	 */
	public void exchangeToken(final String appUuid, IRestCallback callback) throws RemoteException {
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		String token = PreferenceUtil.getString("mgen_datarewards_token", "");
		postParams.addProperty("currenttoken",  token);
		postParams.addProperty("appUuid",  appUuid);
		postParams.addProperty("deviceid",  PhoneUtil.getDeviceId());
		CredentialManager.addDataRewardsToken(postParams);
		
		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_EXCHANGE_TOKEN);
		post(appUuid, endPoint, postParams, "Token exchange", new EPCallbackWrapper(callback));
	}

	public void sendFCMToken(final String appUuid, final String fcmToken, IRestCallback callback) throws RemoteException {
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		postParams.addProperty("appUuid",  appUuid);
		postParams.addProperty("deviceid",  PhoneUtil.getDeviceId());
		postParams.addProperty("fcmtoken",  fcmToken);
		CredentialManager.addDataRewardsToken(postParams);

		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_REGISTER_FCMTOKEN);
		post(appUuid, endPoint, postParams, "send FCM token", new EPCallbackWrapper(callback));
	}

	/**
	 * page goes in as a JSON number under "pageid", and Build.VERSION.RELEASE adds the device's
	 * Android release string. gaid and googleAdIdTracking are sent exactly as given.
	 */
	public void getOffers(final String appUuid, final String gaid, final String googleAdIdTracking, String locale, int page, IRestCallback callback) throws RemoteException {
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		postParams.addProperty("appUuid", appUuid);
		postParams.addProperty("deviceid", PhoneUtil.getDeviceId());
		postParams.addProperty("google_ad_id",  gaid);
		postParams.addProperty("google_ad_id_tracking",  googleAdIdTracking);
		postParams.addProperty("locale",  locale);
		postParams.addProperty("os_version", Build.VERSION.RELEASE);
		postParams.addProperty("pageid",  page);
		CredentialManager.addDataRewardsToken(postParams);

		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_GET_OFFERS);
		post(appUuid, endPoint, postParams, "getOffers", new EPCallbackWrapper(callback));
	}
	
	public void getRedeemedOffers(final String appUuid, IRestCallback callback) throws RemoteException {
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		postParams.addProperty("appUuid",  appUuid);
		postParams.addProperty("deviceid",  PhoneUtil.getDeviceId());
		CredentialManager.addDataRewardsToken(postParams);

		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_REDEEMED);
		post(appUuid, endPoint, postParams, "getRedeemedOffers", new EPCallbackWrapper(callback));
	}
	
	/**
	 * All offer fields are sent as strings, so payout and time2Payout keep whatever text format
	 * the caller supplies.
	 */
	public void registerClick(String appUuid, String provider, String title,
							  String offerId, String teaser, String payout, String time2Payout,
							  String thumbnail, IRestCallback callback){
		checkPrecondition(appUuid);

		JsonObject postParams = new JsonObject();
		postParams.addProperty("appUuid",  appUuid);
		postParams.addProperty("deviceid",  PhoneUtil.getDeviceId());
		postParams.addProperty("provider",  provider);
		postParams.addProperty("title",  title);
		postParams.addProperty("offer_id",  offerId);
		postParams.addProperty("teaser",  teaser);
		postParams.addProperty("payout",  payout);
		postParams.addProperty("time_to_payout",  time2Payout);
		postParams.addProperty("thumbnail",  thumbnail);
		CredentialManager.addDataRewardsToken(postParams);

		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_REGISTER_CLICK);
		post(appUuid, endPoint, postParams, "registerClick", new EPCallbackWrapper(callback));
	}
	
	/**
	 * Paged like getOffers, with page sent as a number under "pageid".
	 */
	public void getTransactions(String appUuid, int page, IRestCallback callback) throws RemoteException{
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		postParams.addProperty("appUuid",  appUuid);
		postParams.addProperty("deviceid",  PhoneUtil.getDeviceId());
		postParams.addProperty("pageid",  page);
		CredentialManager.addDataRewardsToken(postParams);

		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_TRANSACTIONS);
		post(appUuid, endPoint, postParams, "transactions", new EPCallbackWrapper(callback));
	}
	
	/**
	 * amount goes into the body as a JSON number, not as text.
	 */
	public void recharge(String appUuid, int amount, IRestCallback callback) throws RemoteException{
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		postParams.addProperty("appUuid",  appUuid);
		postParams.addProperty("deviceid",  PhoneUtil.getDeviceId());
		postParams.addProperty("amount",  amount);
		CredentialManager.addDataRewardsToken(postParams);

		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_RECHARGE);
		post(appUuid, endPoint, postParams, "recharge", new EPCallbackWrapper(callback));
	}
	
	public void getBalance(String appUuid, IRestCallback callback) throws RemoteException{
		checkPrecondition(appUuid);
		JsonObject postParams = new JsonObject();
		postParams.addProperty("appUuid",  appUuid);
		postParams.addProperty("deviceid",  PhoneUtil.getDeviceId());
		CredentialManager.addDataRewardsToken(postParams);

		String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_DR_GETBALANCE);
		post(appUuid, endPoint, postParams, "getBalance", new EPCallbackWrapper(callback));
	}
	
	/**
	 * Adapts the EndPointCallback that post reports to into the string-based IRestCallback.
	 * Results are forwarded as JSON text and errors as a message string.
	 */
	static class EPCallbackWrapper implements EndPointCallback {

		private final IRestCallback mCallback;
		public EPCallbackWrapper(IRestCallback callback){
			mCallback = callback;
		}
		
		@Override
		public void onSuccess(JsonObject result,int httpStatus) throws RemoteException {
			// This runs before the null check on mCallback, so a successful response reaches
			// saveDataRewardsToken even when the caller supplied no callback.
			CredentialManager.saveDataRewardsToken(result);
			if(null != mCallback){
				mCallback.onSuccess(result.toString());
			}
		}

		@Override
		public void onError(JsonObject result, int httpStatus, String error) throws RemoteException {
			// A missing message is replaced: onError(result, 500, "") forwards "no error message
			// specified". The JSON result and status code are dropped, and a RemoteException from
			// mCallback propagates instead of being caught.
			error = Utility.isNullOrEmpty(error) ? "no error message specified" : error;
			if(null != mCallback){
				mCallback.onError(error);
			}
		}
	}

}
