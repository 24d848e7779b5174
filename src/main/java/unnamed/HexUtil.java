package unnamed;

import java.math.BigInteger;

/**
 * Common utilities for hex encoding and decoding.
 *
 */
public class HexUtil {
    /**
     * Constructs a two digit hex representation of the given byte array.
     *
     * @param buf the buffer to get a hex representation of
     * @return a string representing the hex value of the buffer
     */
    public static String toHex(final byte[] buf) {
        if (buf == null) {
            return null;
        }
        final char[] hexDigits = new char[buf.length * 2];
        int cur = 0;
        for (int i = 0; i < buf.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                final int val = buf[i] >> 4 - j * 4 & 0xF;
                final int digit = (10 > val) ? 48 : 55;
                hexDigits[cur++] = (char)(digit + val);
            }
        }
        return new String(hexDigits);
    }
    
    /**
     * Constructs a 2 digit hex representation of the given byte array, but
     * with the letter digits uppercased if needed.
     * @param b a byte array
     * @param isLowercase whether to use lower case to represent AF
     * @return a lowercase or uppercase hex string representing the byte array
     */
    public static String toHexCase(final byte[] b, final boolean isLowercase) {
        final String hex = toHex(b);
        if (isLowercase) {
            return hex.toLowerCase();
        }
        return hex.toUpperCase();
    }
    
    /**
     * Constructs a byte array containing the byte values for the given
     * hex string.
     *
     * @param val the string to convert
     * @return a byte array whose bytes correspond to the hex encoded usage
     *     of the parameter
     * @throws NumberFormatException if the format of val is incorrect
     */
    public static byte[] fromHex(final String val) throws NumberFormatException {
        if (val == null) {
            return null;
        }
        final BigInteger bin = new BigInteger("10" + val, 16);
        final byte[] res = bin.toByteArray();
        final byte[] desired = new byte[res.length - 1];
        for (int i = 0; i < desired.length; ++i) {
            desired[i] = res[i + 1];
        }
        return desired;
    }
}
