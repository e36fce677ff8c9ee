package com.belmelio.sdk.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belmelio.sdk.core.AirFoxMobileSdk;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Utility methods to extract phone information
 */

public class PhoneUtil {

    /**
     * Returns the phone number in ITU-T recommendation E.164 format. Google's libphonenumber
     * library is used for parsing and formatting the number
     *
     * @return phone number
     */
    public static String getDevicePhoneNumber() {

        // Returns null when anything fails, including no SIM country or line number.
        String customerPhone = null;

        try {
            TelephonyManager tMgr = (TelephonyManager) AirFoxMobileSdk.api().context().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tMgr.getSimCountryIso();
            String nbrWithoutCountryCode = tMgr.getLine1Number();

            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // The SIM country ISO is upper-cased as libphonenumber expects region codes.
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(nbrWithoutCountryCode, countryCode.toUpperCase());
            customerPhone = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception e) {
        }
        return customerPhone;
    }

    /**
     * Returns the SIM serial number (<em>device_sim_id</em>).
     *
     * @return SIM serial number
     */
    public static String getSimId() {

        String simSIN = null;

        try {
            TelephonyManager tMgr = (TelephonyManager) AirFoxMobileSdk.api().context().getSystemService(Context.TELEPHONY_SERVICE);
            simSIN = tMgr.getSimSerialNumber();
        } catch (Exception e) {
        }
        return simSIN;
    }

    /**
     * Returns the Wi-Fi device (<em>device_wifi_mac</em>) MAC address with ':' separators.
     *
     * @return wi-fi MAC address
     */
    public static String getWifiMac() {

        String wifiMacAddress = null;
        // From API 23 the WifiManager MAC is not usable, so the wlan0 interface is read instead.
        if ( Build.VERSION.SDK_INT < 23 ) {

            WifiManager wifiMan = (WifiManager)AirFoxMobileSdk.api().context().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            wifiMacAddress = wifiInf.getMacAddress();
        } else {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only the interface named wlan0 is considered.
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        wifiMacAddress = "";
                    }

                    StringBuilder macStringBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        // Bytes are printed as two hex digits, e.g. 0x0A becomes "0a".
                        macStringBuilder.append(String.format("%02x:", b & 0xFF));
                    }

                    if (macStringBuilder.length() > 0) {
                        // Drops the trailing ':' left by the loop.
                        macStringBuilder.deleteCharAt(macStringBuilder.length() - 1);
                    }
                    wifiMacAddress = macStringBuilder.toString();
                }
            } catch (Exception ex) {
            }
        }
        // Null when no wlan0 interface is found.
        return wifiMacAddress;
    }

    /**
     * Returns the 64-bit number that is randomly generated on the devices first boot. Remains stable for the device's
     * lifetime and will be preserved unless a factory reset is performed.
     *
     * @return 64-bit number
     */
    public static String getDeviceId() {

        Context context = AirFoxMobileSdk.api().context();
        // ANDROID_ID; may be null or empty on some devices.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
