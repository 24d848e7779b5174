/*
 * Builds a hex device identifier and bundles small logging and string helpers. readDeviceIdBytes
 * tries three sources in order: the telephony device id, then the Android secure id (skipping one
 * listed value), then a UUID kept in shared preferences. getDeviceId hashes those bytes, appends a
 * fixed suffix, hashes again and hex-encodes the result. The static cachedDeviceId is shared by
 * readSavedDeviceId and saveDeviceId, so the stored UUID is read from preferences at most once per
 * process. Failures are swallowed, and getDeviceId then returns null.
 */
package device.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.mcb.McbConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceIds {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	private static String cachedDeviceId = null;

	// Hex string of the digest of (digest of the device id + fixed suffix)
	public static String getDeviceId(Context context) {
		// Stays null when no id bytes are found or when any step throws, including digest
		// returning null and its length being read.
		String nHashDeviceId = null;
		try {
			byte[] nDeviceId = readDeviceIdBytes(context);
			if (nDeviceId != null) {
				final byte[] nDigestedDeviceId = digest(nDeviceId);

				final byte[] nBaseSoftDeviceId = "AKFD45245hHFSALFSGVVZ9128347321R".getBytes();
				// The buffer holds the first digest followed by the suffix bytes, e.g. a 20-byte
				// SHA-1 digest plus the 32 suffix bytes gives 52 bytes.
				final byte[] nAddSoftDeviceId = new byte[nDigestedDeviceId.length + nBaseSoftDeviceId.length];
				System.arraycopy(nDigestedDeviceId, 0, nAddSoftDeviceId, 0, nDigestedDeviceId.length);
				System.arraycopy(nBaseSoftDeviceId, 0, nAddSoftDeviceId, nDigestedDeviceId.length, nBaseSoftDeviceId.length);

				final byte[] nHashSoftDeviceId = digest(nAddSoftDeviceId);
				final int nLength = nHashSoftDeviceId.length;
				final int nStart = 0;
				StringBuffer nBuffer = new StringBuffer();
				// Encodes the whole second digest, so SHA-1 yields 40 uppercase hex characters and
				// the MD5 fallback yields 32.
				appendHex(nHashSoftDeviceId, nStart, nLength, nBuffer);
				nHashDeviceId = nBuffer.toString();
			}
		} catch (Throwable nExce) {
		}
		return nHashDeviceId;
	}

	/**
	 * Null ids are ignored.
	 */
	private static void saveDeviceId(String deviceId, Context context) {
		if (deviceId != null) {
			// The cache is set before the preferences write, so readSavedDeviceId returns this id
			// in the same process even if the write throws.
			cachedDeviceId = deviceId;
			try {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.rensatec.mcb.storage", Context.MODE_PRIVATE).edit();
				editor.putString("com.rensatec.mcb.storage.generated_deviceid", deviceId);
				// commit writes synchronously.
				editor.commit();
			} catch (Throwable nExce) {
			}
		}
	}

	/**
	 * Goes through logDebug, so stack traces are printed only when the debug flag is on.
	 */
	public static void logError(String tag, Throwable nThrowable) {
		final String nErrorLog = Log.getStackTraceString(nThrowable);
		logDebug(tag, nErrorLog);
	}

	private static void appendHex(final byte[] bytes, final int offset, final int length, final StringBuffer hexBuf) {
		if (bytes != null) {
			// The end index is clamped to the array length, so a length past the end stops at the
			// last byte.
			final int len = Math.min(offset + length, bytes.length);
			for (int i = offset; i < len; i++) {
				// The byte is sign-extended, e.g. 0xA3 becomes -93; the masks drop the sign bits,
				// giving 'A' from (b & 0xf0) >>> 4 and '3' from b & 0x0f.
				int b = bytes[i];
				hexBuf.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
				hexBuf.append(HEX_DIGITS[b & 0x0f]);
			}
		}
	}

	/**
	 * Returns a 20-byte SHA-1 digest, or a 16-byte MD5 digest when SHA1 is unavailable, or null
	 * when neither is.
	 */
	public static byte[] digest(final byte[] binaryData) {
		byte[] nDigest = null;
		try {
			final MessageDigest nDigestAlgo = MessageDigest.getInstance("SHA1");
			nDigestAlgo.update(binaryData);
			nDigest = nDigestAlgo.digest();
		} catch (NoSuchAlgorithmException aExce) {
			try {
				final MessageDigest nDigestAlgo = MessageDigest.getInstance("MD5");
				nDigestAlgo.update(binaryData);
				nDigest = nDigestAlgo.digest();
			} catch (NoSuchAlgorithmException bExce) {
			}
		}
		return nDigest;
	}

	/**
	 * Null text gives "". Each pass rebuilds the whole string and searches again after the last
	 * replacement.
	 */
	public static String replaceAll(String text, String searchString, String replacementString) {
		if (text == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		int from = 0;
		while (true) {
			// An empty search string is treated as not found, so the text comes back unchanged.
			int pos = searchString.length() == 0 ? -1 : text.indexOf(searchString, from);
			if (pos == -1) {
				break;
			}
			buf.append(text.substring(0, pos)).append(replacementString);
			// The next search starts just past the inserted replacement, so its text is not
			// matched again. Example: "aa" with "a" replaced by "ba" gives "baa", then the search
			// at index 2 gives "baba".
			from = buf.length();
			buf.append(text.substring(pos + searchString.length()));
			text = buf.toString();
			buf.delete(0, buf.length());
		}
		return text;
	}

	/**
	 * Returns the bytes of the first id found, in the platform default charset, or null.
	 */
	private static byte[] readDeviceIdBytes(Context context) {
		// Reading DeviceId
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				deviceId = telephonyManager.getDeviceId();
			}
		} catch (Throwable nExce) {
			deviceId = null;
		}
		//  androidId
		if (deviceId == null) {
			try {
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// this ANDROID_ID value is shared by many devices, so it is ignored
				if (!"9774d56d682e549c".equals(androidId)) {
					deviceId = androidId;
				}
			} catch (Throwable nExce) {
			}
		}
		//  saved or newly generated uuid
		if (deviceId == null) {
			// Reaches preferences only when both device sources gave nothing; a new UUID is stored
			// so later calls get the same id.
			deviceId = readSavedDeviceId(context);
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				saveDeviceId(deviceId, context);
			}
		}

		byte[] nReturnId = null;
		// An empty id from an earlier source is not replaced by the UUID branch, which only runs
		// on null, so it ends up as null here.
		if (deviceId != null && deviceId.length() > 0) {
			nReturnId = deviceId.getBytes();
		}
		return nReturnId;
	}

	/**
	 * Preferences are read only while the cache is empty. Once the cache is set, it is returned
	 * without reading storage, and null means no id has been stored.
	 */
	private static String readSavedDeviceId(Context context) {
		if (cachedDeviceId == null) {
			try {
				final SharedPreferences preferencesFile = context.getSharedPreferences("com.rensatec.mcb.storage", Context.MODE_PRIVATE);
				cachedDeviceId = preferencesFile.getString("com.rensatec.mcb.storage.generated_deviceid", null);
			} catch (Throwable nExce) {
			}
		}
		return cachedDeviceId;
	}

	public static void logDebug(String tag, String message) {
		if (McbConfig.debugEnabled) {
			Log.d(tag, message);
		}
	}

}
