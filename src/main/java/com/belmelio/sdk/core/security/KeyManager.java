/*
 * Encrypts and decrypts strings with AES-CBC plus integrity keys derived from a password and a
 * salt, both persisted in preferences. encrypt and decrypt share one lazily built key set, which
 * getKeys builds from getSignature and getSalt on first use. After the first run the stored
 * signature and salt, not the current device values, drive key derivation, so stored ciphertext
 * stays decryptable as long as those two preferences survive.
 */
package com.belmelio.sdk.core.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PhoneUtil;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.Utility;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * Encode/decode strings based on a private salt and a perceived
 * application identity
 *
 */
abstract class KeyManager {

    /**
     * Cached derived keys, shared by encrypt and decrypt for the life of the process; null until
     * getKeys succeeds.
     */
    private static AesCbcWithIntegrity.SecretKeys sKeys;

    /**
     * Null or empty input is returned as given. If one of the caught exceptions is thrown, the
     * error is logged and the input is returned unencrypted.
     */
    static String encrypt(String value) {

        if (!Utility.isNullOrEmpty(value)) {

            AesCbcWithIntegrity.SecretKeys keys = getKeys();
            try {
                value = AesCbcWithIntegrity.encrypt(value,keys).toString();
            } catch (UnsupportedEncodingException e) {
                Logger.e(Logger.LOG_TAG, "Can't encrypt value: "+e.getMessage());
            }catch (GeneralSecurityException e) {
                Logger.e(Logger.LOG_TAG, "Can't encrypt value: "+e.getMessage());
            }catch (IllegalArgumentException e) {
                Logger.e(Logger.LOG_TAG, "Can't encrypt value: "+e.getMessage());
            }
        }
        return value;
    }

    /**
     * Expects the string form produced by encrypt, which CipherTextIvMac parses back into its
     * parts. Null or empty input is returned as given; on a caught failure, such as text that was
     * never encrypted, the input is returned unchanged.
     */
    static String decrypt(String value) {

        if (!Utility.isNullOrEmpty(value)) {

            AesCbcWithIntegrity.SecretKeys keys = getKeys();
            try {
                AesCbcWithIntegrity.CipherTextIvMac cipherIv = new AesCbcWithIntegrity.CipherTextIvMac(value);
                value = AesCbcWithIntegrity.decryptString(cipherIv,keys);
            } catch (UnsupportedEncodingException e) {
                Logger.e(Logger.LOG_TAG, "Can't decrypt value: "+e.getMessage());
            }catch (GeneralSecurityException e) {
                Logger.e(Logger.LOG_TAG, "Can't decrypt value: "+e.getMessage());
            }catch (IllegalArgumentException e) {
                Logger.e(Logger.LOG_TAG, "Can't decrypt value: "+e.getMessage());
            }
        }
        return value;
    }

    private static AesCbcWithIntegrity.SecretKeys getKeys() {

        if (sKeys == null) {

            String signature = getSignature();
            String salt = getSalt();
            try {
                sKeys = AesCbcWithIntegrity.generateKeyFromPassword(signature,salt);
            } catch (GeneralSecurityException e) {
                // On failure sKeys stays null and the next call retries the derivation.
                Logger.e(Logger.LOG_TAG, "Can't create encryption keys", null);
            }
        }

        return sKeys;
    }

    private static String getSalt() {

        // A stored salt wins over every device source, so the salt and therefore the keys stay
        // fixed once chosen.
        String salt = PreferenceUtil.getString("mgen_salt",null);
        if (Utility.isNullOrEmpty(salt)) {

            // Sources are tried in order: device id, Wi-Fi MAC, phone number, SIM serial, then a
            // fixed literal; the first non-empty one is stored.
            salt = PhoneUtil.getDeviceId();
            if (!Utility.isNullOrEmpty(salt)) {
                PreferenceUtil.putString("mgen_salt", salt);
            } else {

                salt = PhoneUtil.getWifiMac();
                if (!Utility.isNullOrEmpty(salt)) {
                    PreferenceUtil.putString("mgen_salt", salt);
                } else {

                    salt = PhoneUtil.getDevicePhoneNumber();
                    if (!Utility.isNullOrEmpty(salt)) {
                        PreferenceUtil.putString("mgen_salt", salt);
                    } else {

                        salt = PhoneUtil.getSimId();
                        if (!Utility.isNullOrEmpty(salt)) {
                            PreferenceUtil.putString("mgen_salt", salt);
                        } else {

                            salt = "really? seriously?";
                            PreferenceUtil.putString("mgen_salt", salt);
                        }
                    }
                }
            }
        }

        return salt;
    }

    private static String getSignature() {

        String signature = PreferenceUtil.getString("mgen_signature",null);
        if (Utility.isNullOrEmpty(signature)) {

            Context context = AirFoxMobileSdk.api().context();
            PackageManager packageMgr = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] sigs = packageInfo.signatures;
                if (sigs != null && sigs.length > 0) {
                    // Only the first signing certificate is used, in its character-string form.
                    signature = sigs[0].toCharsString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w(Logger.LOG_TAG, "Can't retrieve signatures", null);
            }

            if (Utility.isNullOrEmpty(signature)) {
                // Without a signature, the string from Utility.getUniqueString is stored instead,
                // so later runs reuse it.
                signature  = Utility.getUniqueString(100);
            }
            PreferenceUtil.putString("mgen_signature",signature);
        }
        return signature;
    }
}
