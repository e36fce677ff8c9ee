/*
 * Fetches an app's configuration through the inherited get helper and hands the JSON to an
 * IConfigurationCallback as text. Failures are logged and passed on as a message only.
 */
package com.belmelio.sdk.core.endpoints;

import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.belmelio.sdk.core.IConfigurationCallback;
import com.belmelio.sdk.core.util.Logger;

public class ConfigEndPoint extends EndPoint{
	
	public ConfigEndPoint(EndPointsConfig endPoint) {
		super(endPoint);
	}
	
	public void getConfig(final String appUuid, final IConfigurationCallback callback) throws RemoteException {
		checkPrecondition(appUuid);
		String authUser = getAuthUser();
		String ep = getEndPoint(appUuid, EndPointsConfig.CallType.API_CONFIG);
		// The template from getEndPoint is filled with appUuid first and authUser second;
		// String.format ignores surplus arguments but throws if the template has more than two
		// placeholders.
		String endPoint = String.format(ep, appUuid, authUser);

		get(appUuid, endPoint, "Configuration", new EndPointCallback() {

			@Override
			public void onSuccess(final JsonObject result, int statusCode) throws RemoteException {
				if(callback != null){
					callback.onSuccess(result.toString());
				}
			}

			@Override
			public void onError(final JsonObject result, int statusCode, final String errorMessage) throws RemoteException {
				Logger.w("sdkcore", "failed to retrieve the configuration for the mediation waterfall: " + errorMessage);
				try {
					if (callback != null) {
						String message = errorMessage != null ? errorMessage : "no error message specified";
						callback.onError(message);
					}
				} catch (RemoteException e1) {
					Logger.w("sdkcore", "failed to retrieve the configuration for the mediation waterfall: " + e1.getMessage());
				}

			}
		});
	}

}
