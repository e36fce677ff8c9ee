package com.belmelio.datarewards;

/**
 * Authentication modes; the mode in effect is whatever
 * DataRewardsInitializer.useOTPAuthentication() returns on each call.
 */
public enum AuthMode {
	USE_OTP,
	USE_USERNAME,
	FAILURE;

	public static int getModeOrdinal() {
		return DataRewardsInitializer.useOTPAuthentication().ordinal();
	}

    public static boolean isOtpMode() {
		return DataRewardsInitializer.useOTPAuthentication() == USE_OTP;
	}
	public static boolean isUsernameMode() {
		return DataRewardsInitializer.useOTPAuthentication() == USE_USERNAME;
	}
}
