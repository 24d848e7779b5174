/*
 * Static helpers that turn a hex string into base64, read a JSON raw resource into an object, and
 * write an object back to JSON, the last two through Gson.
 */
package com.rensatec.netcashar.io.security.util;

import android.content.res.Resources;
import android.util.Base64;

import com.rensatec.netcashar.NetCashApplication;
import com.google.gson.Gson;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class Utils {
	
	public static String getBase64FromHexString(String hex) throws DecoderException {
		
		char[] hexChars = hex.toCharArray();
		// decodeHex throws DecoderException on odd length or non-hex characters; with
		// Base64.DEFAULT the output ends in a newline, so 0aff gives Cv8= followed by a line
		// break.
		byte[] byteArr = Hex.decodeHex(hexChars);
		
		return Base64.encodeToString(byteArr, Base64.DEFAULT);
	}

	public static <T> T readSimple(int resourceId, Class<T> clazz) {
		
		try {
			Gson gson = new Gson();
			Resources res = NetCashApplication.getInstance().getResources();
			InputStream rawInputStream = res.openRawResource(resourceId);
			try {
				return gson.fromJson(new InputStreamReader(rawInputStream,"UTF-8"), clazz );
			} finally {
				// Runs whether parsing succeeds or throws; a failure to close is ignored so it
				// never replaces the parse result or exception.
				try {
					rawInputStream.close();
				} catch (IOException ignored) {
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String writeAsString(Object value) {
		return new Gson().toJson( value );
	}
}
