package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Common utilities for OATH algorithms.
 *
 */
public class OathUtil {
    private static final int[] doubledDigits;
    private static final int[] powersOfTen;
    static {
        doubledDigits = new int[] { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };
        powersOfTen = new int[] { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };
    }
    
    /**
     * Compute a Luhn-style check digit.
     * 
     * @param code code corresponding to the non-checksum part of the code
     * @param numDigits number of digits used in the non-checksum part of the code
     * @return an integer representing the checksum corresponding to the code
     */
    public static int checkDigit(long code, final int numDigits) {
        int sum = 0;
        int nDigits = numDigits;
        boolean doubleDigit = true;
        while (nDigits-- > 0) {
            final int digit = (int) (code % 10L);
            code /= 10L;
            sum += (doubleDigit ? OathUtil.doubledDigits[digit] : digit);
            doubleDigit = !doubleDigit;
        }
        sum %= 10;
        if (sum > 0) {
            sum = 10 - sum;
        }
        return sum;
    }
    
    /**
     * Generate an HOTP code.
     *
     * @param key a symmetric key
     * @param counter a counter (moving factor)
     * @param codeDigits number of code digits to use
     * @param checkdigit whether a checkdigit should be generated
     * @param truncationOffset the truncation offset to use when truncating the
     *         hash function result
     * @return an OTP code
     * @throws NoSuchAlgorithmException if the algorithm is not supported in
     *         this runtime
     * @throws InvalidKeyException if the key is invalid (empty, etc).
     */
    public static String generateHotp(final byte[] key, long counter, final int codeDigits, final boolean checkdigit,
            final int truncationOffset) throws NoSuchAlgorithmException, InvalidKeyException {
        final int nDigits = checkdigit ? (codeDigits + 1) : codeDigits;
        // Prepare the counter bytes
        final byte[] value = new byte[8];
        for (int i = 7; i >= 0; --i) {
            value[i] = (byte) (counter & 0xFFL);
            counter >>= 8;
         }
        // Generate HMAC-SHA1 value
        final byte[] hmac = hmacSha1(key, value);
        // Compute the truncation offset
        final int offsetBytes = hmac[hmac.length - 1] & 15;
        final int offset = ((truncationOffset < 0 || truncationOffset >= (hmac.length - 4)) ? offsetBytes :
                truncationOffset);
        // Extract 4 bytes
        // Keep only the lower 31 bits in the 4 bytes, and take the remainder
        // of a mod 10 to arrive at the truncated value
        int binCode = (hmac[offset] & 0x7F) << 24 |
            (hmac[offset + 1] & 0xFF) << 16 |
            (hmac[offset + 2] & 0xFF) << 8 |
            (hmac[offset + 3] & 0xFF);
        binCode %= (long) OathUtil.powersOfTen[codeDigits];
        // Take checkdigit into account
        if (checkdigit) {
            // Assign a checkdigit, and the new value
            final int checkDigit = checkDigit(binCode, codeDigits);
            binCode = binCode * 10 + checkDigit;
        }
        // Convert to a string
        String result;
        for (result = Integer.toString(binCode); result.length() < nDigits; result = "0" + result) {}
        return result;
    }
    
    /**
     * This method uses the JCE to provide the crypto algorithm.
     * HMAC computes a Hashed Message Authentication Code with the
     * crypto hash algorithm as a parameter.
     *
     * @param key the bytes to use for the HMAC key
     * @param text the message or text to be authenticated.
     * @return the HMAC value as an array of bytes
     * @throws NoSuchAlgorithmException if no provider makes
     *         either of HmacSHA1 or HMAC-SHA-1
     *         digest algorithms available.
     * @throws InvalidKeyException The secret provided was not a valid HMAC key.
     */
    public static byte[] hmacSha1(final byte[] key, final byte[] text) throws NoSuchAlgorithmException,
            InvalidKeyException {
        Mac hmac;
        try {
            hmac = Mac.getInstance("HmacSHA1");
        }
        catch (NoSuchAlgorithmException nsae) {
            hmac = Mac.getInstance("HMAC-SHA-1");
        }
        final SecretKeySpec macKey = new SecretKeySpec(key, "RAW");
        hmac.init(macKey);
        return hmac.doFinal(text);
    }
}
