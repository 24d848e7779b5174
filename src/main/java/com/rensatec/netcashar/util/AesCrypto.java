/*
 * Encrypts and decrypts bytes and strings with AES under a 32-byte key that deriveKey builds from
 * the device id and a fixed suffix, cached in a static field on first use. The string methods wrap
 * the byte methods: encryptString trims the text, encodes it as UTF-8 and puts a fixed marker in
 * front before encrypting, and decryptString requires that marker after decrypting, strips it and
 * trims the result. Both byte paths create a new Cipher on each call from the plain "AES" name, so
 * mode and padding are the provider's defaults for that name.
 */
package com.rensatec.netcashar.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.HexDigest;
import device.id.DeviceIds;

/**
 * AES encryption using a key derived from the device
 */
public class AesCrypto {

    /**
     * Shared by every call; once deriveKey returns non-null the key is reused whatever context
     * later calls pass, while a null result leaves it empty so the next call tries again.
     */
    private static byte[] key;
    /**
     * Marker that encryptString places before the text; decryptString rejects decrypted data that
     * doesn't start with it.
     */
    private static final byte[] prefix = { (byte) 0xFB, (byte) 0xFC , (byte) 0xFA, (byte) 0xFD };
    private static final byte[] iv = {(byte) 0x85, 0x4F, (byte) 0xEC, 0x10, (byte) 0xA4, 0x22, (byte) 0xCA, (byte) 0xFD};


    /**
     * Decrypts the given byte array using the key derived from the given context
     */
    public static byte[] decrypt(Context context, byte[] data) throws GeneralSecurityException, IOException {
        if (key == null) {
            key = deriveKey(context);
        }
        return decryptWithKey(key, data);
    }

    public static String decryptString(Context context, byte[] data) throws GeneralSecurityException, IOException {
        byte[] decrypted = decrypt(context, data);
        int decryptedLength = decrypted != null ? decrypted.length : 0;
        int prefixLength = prefix.length;
        // Data must decrypt to more bytes than the marker, so the encryption of an empty or
        // all-whitespace string (marker only) is refused with "Invalid prefix" just like a marker
        // mismatch.
        boolean valid = decrypted != null && decryptedLength > prefixLength;
        for (int i = 0; i < prefixLength && valid; i++) {
            if (decrypted[i] != prefix[i]) {
                valid = false;
            }
        }

        if (!valid) {
            throw new IOException("Invalid prefix");
        }

        // Example: encryptString("abc") encrypts seven bytes, the four marker bytes plus three;
        // here realLength is 7 - 4 = 3 and "abc" is copied out.
        int realLength = decryptedLength - prefixLength;
        byte[] realArray = new byte[realLength];
        System.arraycopy(decrypted, prefix.length, realArray, 0, realLength);

        return new String(realArray, "UTF-8").trim();
    }

    /**
     * Encrypts the given byte array using the key derived from the given context
     *
     * @param context the context is used to derive the key
     * @param data the byte array to be encrypted
     */
    public static byte[] encrypt(Context context, byte[] data) throws IOException, GeneralSecurityException {
        if (key == null) {
            key = deriveKey(context);
        }
        return encryptWithKey(key, data);
    }


    public static byte[] encryptString(Context context, String data) throws IOException, GeneralSecurityException {

        // Trimming before encoding matches the trim in decryptString, so surrounding whitespace
        // never survives a round trip; a null string throws NullPointerException here.
        byte[] dataBytes = data.trim().getBytes("UTF-8");

        byte[] finalArray = new byte[prefix.length + dataBytes.length];

        System.arraycopy(prefix, 0, finalArray, 0, prefix.length);
        System.arraycopy(dataBytes, 0, finalArray, prefix.length, dataBytes.length);

        return encrypt(context, finalArray);
    }

    /**
     * Derives a key for crypto operations from the device hash and a fixed suffix, taking the
     * first 32 bytes of the hashed value
     */
    public static byte[] deriveKey(Context context) {
        // Stays null when the device id or digest is null or anything throws, since every
        // Throwable is logged and swallowed; encrypt and decrypt then hand a null key to
        // SecretKeySpec, which rejects it with IllegalArgumentException.
        byte[] ret = null;
        try {
            String suffix = "SALT_PLACEHOLDER";
            String deviceHash = DeviceIds.getDeviceId(context);
            // getBytes() without a charset uses the platform default encoding for both parts.
            byte[] suffixBytes = suffix.getBytes();

            if (deviceHash != null) {
                byte[] hashBytes = deviceHash.getBytes();
                byte[] sumBytes = new byte[hashBytes.length + suffixBytes.length];
                System.arraycopy(hashBytes, 0, sumBytes, 0, hashBytes.length);
                System.arraycopy(suffixBytes, 0, sumBytes, hashBytes.length, suffixBytes.length);
                byte[] derivedBytes = HexDigest.sha256(sumBytes);
                if (derivedBytes != null) {
                    ret = new byte[32];
                    // Only the first 32 bytes of the digest are kept, giving a 256-bit AES key.
                    System.arraycopy(derivedBytes, 0, ret, 0, 32);
                }
            }
        } catch (Throwable error) {
            Tools.logError("Crypto", error);
        }
        return ret;
    }


    private static byte[] decryptWithKey(byte[] key, byte[] encryptedData) throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            IllegalBlockSizeException,
            BadPaddingException,
            InvalidAlgorithmParameterException {

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        // Instantiate the cipher
        Cipher cipher = Cipher.getInstance("AES");
        // Initialised without parameters, like encryptWithKey, so both sides depend only on the
        // key and the provider's default transformation for "AES".
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        return cipher.doFinal(encryptedData);
    }

    @SuppressLint("TrulyRandom")
    private static byte[] encryptWithKey(byte[] key, byte[] rawData) throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            IllegalBlockSizeException,
            BadPaddingException,
            InvalidAlgorithmParameterException {

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        return cipher.doFinal(rawData);
    }
}
