/*
 * Derives a 16-byte AES key and a 32-byte HMAC key from one PBKDF2 run. Encryption uses a fresh
 * random IV and appends an HMAC over the IV and cipher text, and decryption checks that MAC before
 * touching the cipher text. CipherTextIvMac carries the three byte arrays and round-trips them
 * through a colon-separated Base64 string.
 */
package com.belmelio.sdk.core.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC encryption with an HMAC-SHA256 over IV and cipher text, keys derived from a password
 * and a salt with PBKDF2.
 */
public class AesCbcWithIntegrity {

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int PBE_ITERATION_COUNT = 10000;
    private static final int AES_KEY_LENGTH_BITS = 128;
    private static final int HMAC_KEY_LENGTH_BITS = 256;
    private static final int IV_LENGTH_BYTES = 16;
    /**
     * NO_WRAP keeps line breaks out of each part, so the joined string stays on one line and
     * splits cleanly on the colons.
     */
    private static final int BASE64_FLAGS = Base64.NO_WRAP;

    /**
     * The cipher key and the integrity key
     */
    public static class SecretKeys {
        private final SecretKeySpec mConfidentialityKey;
        private final SecretKeySpec mIntegrityKey;

        SecretKeys(byte[] confidentialityKey, byte[] integrityKey) {
            mConfidentialityKey = new SecretKeySpec(confidentialityKey, "AES");
            mIntegrityKey = new SecretKeySpec(integrityKey, HMAC_ALGORITHM);
        }
    }

    /**
     * Cipher text, IV and MAC, kept as one string "iv:mac:cipherText" (each part Base64)
     */
    public static class CipherTextIvMac {
        private final byte[] mCipherText;
        private final byte[] mIv;
        private final byte[] mMac;

        CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            mCipherText = cipherText;
            mIv = iv;
            mMac = mac;
        }

        /**
         * @param base64IvAndCipherText the string made by {@link #toString()}
         */
        public CipherTextIvMac(String base64IvAndCipherText) {
            // The Base64 alphabet has no colon, so a well-formed string splits into exactly three
            // parts.
            String[] parts = base64IvAndCipherText.split(":");
            if (parts.length != 3)
                throw new IllegalArgumentException("Cannot parse iv:mac:cipherText");
            mIv = Base64.decode(parts[0], BASE64_FLAGS);
            mMac = Base64.decode(parts[1], BASE64_FLAGS);
            mCipherText = Base64.decode(parts[2], BASE64_FLAGS);
        }

        @Override
        public String toString() {
            return Base64.encodeToString(mIv, BASE64_FLAGS) + ":" + Base64.encodeToString(mMac, BASE64_FLAGS)
                    + ":" + Base64.encodeToString(mCipherText, BASE64_FLAGS);
        }
    }

    /**
     * The same password and salt always give the same keys, so decryption needs exactly the values
     * encryption used.
     */
    public static SecretKeys generateKeyFromPassword(String password, String salt) throws GeneralSecurityException {
        byte[] saltBytes;
        try {
            saltBytes = salt.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), saltBytes, PBE_ITERATION_COUNT,
                AES_KEY_LENGTH_BITS + HMAC_KEY_LENGTH_BITS);
        // One derivation of 128 + 256 = 384 bits, which is 48 bytes.
        byte[] keyBytes = SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(keySpec).getEncoded();
        int aesBytes = AES_KEY_LENGTH_BITS / 8;
        // Bytes 0 to 15 become the AES key, and bytes 16 to 47 the HMAC key.
        return new SecretKeys(Arrays.copyOfRange(keyBytes, 0, aesBytes),
                Arrays.copyOfRange(keyBytes, aesBytes, keyBytes.length));
    }

    public static CipherTextIvMac encrypt(String plaintext, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        // A new IV on each call makes two encryptions of the same text differ.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.mConfidentialityKey, new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plaintext.getBytes("UTF-8"));
        // The MAC is computed over the finished cipher text, so decryption can reject altered data
        // before decrypting it.
        return new CipherTextIvMac(cipherText, iv, mac(iv, cipherText, secretKeys));
    }

    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        // A wrong key, a changed IV or altered cipher text all fail here with
        // GeneralSecurityException; MessageDigest.isEqual compares the arrays in full.
        if (!MessageDigest.isEqual(mac(civ.mIv, civ.mCipherText, secretKeys), civ.mMac))
            throw new GeneralSecurityException("MAC check failed");
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.mConfidentialityKey, new IvParameterSpec(civ.mIv));
        // Bytes are read back as UTF-8, the encoding that encrypt used.
        return new String(cipher.doFinal(civ.mCipherText), "UTF-8");
    }

    private static byte[] mac(byte[] iv, byte[] cipherText, SecretKeys secretKeys) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(secretKeys.mIntegrityKey);
        // The IV goes in first, then the cipher text; encrypt and decryptString both go through
        // this method, so the order is the same on both sides.
        mac.update(iv);
        return mac.doFinal(cipherText);
    }
}
