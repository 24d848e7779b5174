package unnamed;

import java.io.UnsupportedEncodingException;

public class Base64Codec {

	private static char[] alphabet = new char[64];
	static {
		int k = 0;
		for (int i = 65; i <= 90; i++) {
			alphabet[k++] = (char) i;
		}

		for (int i = 97; i <= 122; i++) {
			alphabet[k++] = (char) i;
		}

		for (int i = 48; i <= 57; i++) {
			alphabet[k++] = (char) i;
		}
		alphabet[k++] = '+';
		alphabet[k++] = '/';
	}

	private static byte[] decodeTable = new byte[128];
	static {
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}
		for (int i = 0; i < 64; i++) {
			decodeTable[alphabet[i]] = (byte) i;
		}
	}

	public static String encodeString(String s) {
		return new String(encode(s.getBytes()));
	}

	/**
	 * Decodes a byte array from Base64 format. No blanks or line breaks are
	 * allowed within the Base64 encoded data.
	 * 
	 * @param in
	 *            a character array containing the Base64 encoded data.
	 * 
	 * @return An array containing the decoded data bytes.
	 * 
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64 encoded data.
	 */
	public static byte[] decode(char[] in) {
		int iLen = in.length;
		if (iLen % 4 != 0) {
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}
		while (iLen > 0 && in[iLen - 1] == '=') {
			iLen--;
		}
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = 0;
		int op = 0;
		while (ip < iLen) {
			int i0 = in[ip++];
			int i1 = in[ip++];
			int i2 = ip < iLen ? in[ip++] : 'A';
			int i3 = ip < iLen ? in[ip++] : 'A';
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int b0 = decodeTable[i0];
			int b1 = decodeTable[i1];
			int b2 = decodeTable[i2];
			int b3 = decodeTable[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			if (op < oLen) {
				out[op++] = (byte) o1;
			}
			if (op < oLen) {
				out[op++] = (byte) o2;
			}
		}
		return out;
	}

	public static char[] encode(byte[] data) {
		return encodeWithLength(data, data.length);
	}

	/**
	 * Base64 encodes the given input data.
	 * 
	 * @param in
	 *            an array containing the data bytes to be encoded.
	 * @param iLen
	 *            number of bytes to process in <code>in</code>.
	 * 
	 * @return A character array with the Base64 encoded data.
	 */
	public static char[] encodeWithLength(byte[] in, int iLen) {
		int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
		int oLen = ((iLen + 2) / 3) * 4; // output length including padding
		char[] out = new char[oLen];
		int ip = 0;
		int op = 0;
		while (ip < iLen) {
			int i0 = in[ip++] & 0xff;
			int i1 = ip < iLen ? in[ip++] & 0xff : 0;
			int i2 = ip < iLen ? in[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;
			out[op++] = alphabet[o0];
			out[op++] = alphabet[o1];
			out[op] = op < oDataLen ? alphabet[o2] : '=';
			op++;
			out[op] = op < oDataLen ? alphabet[o3] : '=';
			op++;
		}
		return out;
	}

	/**
	 * Decodes a Base64 string into a string of the default charset.
	 * 
	 * @param encoded
	 *            the Base64 encoded string
	 * @return The decoded string
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeString(final String encoded) throws UnsupportedEncodingException {
		return new String(decodeToBytes(encoded));
	}

	public static String encodeToString(byte[] data) {
		return new String(encodeWithLength(data, data.length));
	}

	public static byte[] decodeToBytes(String inStr) {
		return decode(inStr.replaceAll(" ", "+").toCharArray());
	}

}
