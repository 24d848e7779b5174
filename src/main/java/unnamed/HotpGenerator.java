package unnamed;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class for generating a HOTP based on a seed.
 * 
 */
public class HotpGenerator {

	private static final int[] DIGITS_POWER = new int[] { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

	/**
	 * Generates a HOTP based on the seed and counter values. Doesnt validate any parameters, so user beware!
	 * Will always return the same HOTP as long as the seed, counter, digits, and algorithm is used the same way.
	 * 
	 * @param seed - The seed passed in as a hexadecimal String.
	 * @param hexCounter - The counter as a hexadecimal String.
	 * @param digits - The number of digits to use in the HOTP.
	 * @param algorithm - The algorithm used to generate the HOTP (ex. HMACSHA1).
	 * @return The HOTP for the given seed and counter.
	 */
	public static String generateHotp(String seed, String hexCounter, String digits, String algorithm) {
		// put digits, an integer, into Integer type so we can use it as an index
		int digits_index = Integer.decode(digits);
		// left-pad the counter to 16 hex digits
		while (hexCounter.length() < 16 ) {
			hexCounter = "0" + hexCounter;
		}
		// convert the hex strings into byte arrays
		byte[] stepCoutArr = toUnsignedBytes(hexCounter);
		byte[] seedArr = toUnsignedBytes(seed);
		byte[] hashOfHmac = hmacDigest(algorithm, seedArr, stepCoutArr);
		// get the last 4 bits to decide where to read the actual data
		int offset = hashOfHmac[hashOfHmac.length - 1] & 0xf;
		int binary = ((hashOfHmac[offset] & 0x7f) << 24) | ((hashOfHmac[offset + 1] & 0xff) << 16)
				| ((hashOfHmac[offset + 2] & 0xff) << 8) | (hashOfHmac[offset + 3] & 0xff);
		int code = binary % (DIGITS_POWER[digits_index]);
		String otp = Integer.toString(code);
		while (otp.length() < digits_index) {
			otp = "0" + otp;
		}
		return otp;
	}

	/**
	 * Convert a hexadecimal String into an array of unsigned bytes.
	 * 
	 * @param hexString - The hexadecimal String to convert into an array of unsigned bytes.
	 * @return The byte array representation of the hexadecimal String.
	 */
	private static byte[] toUnsignedBytes(String hexString) {
		BigInteger bigInt = new BigInteger("10" + hexString, 16);
		byte[] tempArr = bigInt.toByteArray();
		byte[] retval = new byte[tempArr.length - 1];
		for (int i = 0; i < retval.length; i++) {
			retval[i] = tempArr[i + 1];
		}
		return retval;
	}

	/**
	 * Compute an HMAC of the text with the given key.
	 * 
	 * @param algorithm - The MAC algorithm to use (ex. HmacSHA1).
	 * @param keyBytes - The byte array containing the key.
	 * @param text - The byte array containing the data to authenticate.
	 * @return The byte array from the MAC operation.
	 */
	private static byte[] hmacDigest(String algorithm, byte[] keyBytes, byte[] text) {
		try {
			Mac hmac;
			hmac = Mac.getInstance(algorithm);
			SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
			hmac.init(macKey);
			return hmac.doFinal(text);
		} catch (GeneralSecurityException e) {
			throw new UndeclaredThrowableException(e);
		}
	}
}
