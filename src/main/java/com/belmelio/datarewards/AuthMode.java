package com.belmelio.datarewards;

/**
 * Authentication modes; the mode in effect is whatever
 * DataRewardsInitializer.authMode() returns on each call.
 */
public enum AuthMode {
	USE_OTP,
	USE_USERNAME,
	FAILURE;

	public static int getModeOrdinal() {
		return DataRewardsInitializer.authMode().ordinal();
	}

    public static boolean isOtpMode() {
		return DataRewardsInitializer.authMode() == USE_OTP;
	}
	public static boolean isUsernameMode() {
		return DataRewardsInitializer.authMode() == USE_USERNAME;
	}
}
