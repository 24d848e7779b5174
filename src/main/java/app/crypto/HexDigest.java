/*
 * Turns byte arrays into uppercase hexadecimal text and computes SHA-256 hashes; toHex runs
 * appendHex over the whole array.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexDigest {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty string.
        if (data != null) {
            appendHex(data, 0, data.length, sb);
        }
        return sb.toString();
    }

    public static void appendHex(byte[] data, int offset, int count, StringBuilder outSb) {
        if (data != null) {
            // The end is clamped to the array length, so a count past the last byte stops there.
            int end = Math.min(offset + count, data.length);
            for (int i = offset; i < end; i++) {
                byte b = data[i];
                // Masking with 240 and 15 splits a byte into its high and low nibbles; for
                // example, 0xA7 gives 'A' then '7'.
                outSb.append(new char[]{HEX_DIGITS[(b & 240) >>> 4], HEX_DIGITS[b & 15]});
            }
        }
    }

    public static byte[] sha256(byte[] data) {
        byte[] hash = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data);
            hash = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // algorithm unavailable: result stays null
        }
        return hash;
    }
}
