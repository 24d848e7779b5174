/*
 * Computes OCRA one-time codes. hashAlgorithm reads which digest a suite asks for. generateOcra
 * builds the hex data block from the inputs the suite lists, signs it with an HMAC keyed by the
 * hex key, and truncates the signature to the suite's digit count. The public methods share no
 * state, and padLeft and padRight size each hex field.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OCRA challenge-response codes (RFC 6287). The suite reads
 * "OCRA-1:HOTP-SHAx-digits:[C][-QFxx][-PSHAx][-Snnn][-Txx]" and every data input is passed as a
 * hex string.
 */
public class OcraUtil {

	/**
	 * The digest algorithm of the suite's password input (PSHA1, PSHA256, PSHA512), or of its
	 * crypto function when it takes no password. Example: "OCRA-1:HOTP-SHA256-6:QN08" gives
	 * "SHA-256".
	 */
	public static String hashAlgorithm(final String ocraSuite) {
		final String[] parts = ocraSuite.split(":");
		// The crypto function's hash is the default, for example "SHA256" from "HOTP-SHA256-6". A
		// PSHA input in the third part replaces it.
		String hash = parts[1].split("-")[1];
		if (parts.length > 2) {
			for (String input : parts[2].split("-")) {
				if (input.startsWith("PSHA")) {
					hash = input.substring(1);
				}
			}
		}
		return "SHA-" + hash.substring(3);
	}

	public static String generateOcra(final String ocraSuite, final String key, final String counter,
			final String question, final String password, final String sessionInformation,
			final String timeStamp) throws NoSuchAlgorithmException, InvalidKeyException {
		final String[] parts = ocraSuite.split(":");
		final String[] function = parts[1].split("-");
		// For example, "HOTP-SHA1-6" gives "HmacSHA1" and 6 digits.
		final String macAlgorithm = "Hmac" + function[1];
		final int digits = Integer.parseInt(function[2]);
		final String[] inputs = parts.length > 2 ? parts[2].split("-") : new String[0];

		// The message starts with the suite text in hex and a zero byte as separator. The inputs
		// are then appended in the order the suite lists them.
		final StringBuilder message = new StringBuilder(HexUtil.toHex(ocraSuite.getBytes())).append("00");
		for (String input : inputs) {
			if (input.equals("C")) {
				// The counter fills 16 hex characters, that is 8 bytes, with zeros on the left.
				message.append(padLeft(counter, 16));
			} else if (input.startsWith("Q")) {
				// The question is padded on the right to 256 hex characters, that is 128 bytes.
				message.append(padRight(question, 256));
			} else if (input.startsWith("PSHA")) {
				// PSHA1 gives 20 bytes and PSHA256 gives 256/8 = 32 bytes, so the password fills
				// 64 hex characters.
				final int hashBytes = input.equals("PSHA1") ? 20 : Integer.parseInt(input.substring(4)) / 8;
				message.append(padLeft(password, hashBytes * 2));
			} else if (input.startsWith("S")) {
				// The digits after S count bytes, so "S064" pads the session information to 128
				// hex characters.
				message.append(padLeft(sessionInformation, Integer.parseInt(input.substring(1)) * 2));
			} else if (input.startsWith("T")) {
				message.append(padLeft(timeStamp, 16));
			}
		}

		final Mac mac = Mac.getInstance(macAlgorithm);
		mac.init(new SecretKeySpec(HexUtil.fromHex(key), "RAW"));
		final byte[] hash = mac.doFinal(HexUtil.fromHex(message.toString()));

		// The low four bits of the last byte pick an offset from 0 to 15, and four bytes are read
		// from there. Masking the top bit keeps the value a non-negative 31-bit number.
		final int offset = hash[hash.length - 1] & 0xf;
		final int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		// With 6 digits this is binary % 1000000, and a result of 4521 becomes "004521" in the
		// loop below.
		String otp = Long.toString(binary % (long) Math.pow(10, digits));
		while (otp.length() < digits) {
			otp = "0" + otp;
		}
		return otp;
	}

	/**
	 * A null value is treated as empty. A value already at or past the length is returned as
	 * given.
	 */
	private static String padLeft(final String hex, final int length) {
		String value = hex == null ? "" : hex;
		while (value.length() < length) {
			value = "0" + value;
		}
		return value;
	}

	private static String padRight(final String hex, final int length) {
		String value = hex == null ? "" : hex;
		while (value.length() < length) {
			value = value + "0";
		}
		return value;
	}
}
