/*
 * Android device configuration. initialize copies the given properties into this object and
 * requires a single Context argument. It then builds the storage, the key store and the
 * TokenRepository from that context, and reads the telephony identifiers, the Android id, the
 * Wi-Fi MAC address and the app and platform versions into fields. The getters return these stored
 * values, which stay null until initialize has run. getUniqueId chooses among the read identifiers
 * by a fixed fallback order.
 */
package com.zenbetra.vinaccess.vintoken.sdk.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import java.util.Properties;

import unnamed.AndroidStorage;
import unnamed.PreferencesTokenStore;
import unnamed.TokenRepository;

public class AndroidConfig extends DeviceConfig {

	private static final long serialVersionUID = 7130875692274536394L;

	private Context context;

	private String phoneNumber;

	private String deviceId;

	private String simSerialNumber;

	private String androidId;

	private String macAddress;

	private String appVersion;

	private String platformVersion;

	/**
	 * Strips the colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null address from the
	 * connection info is returned as null.
	 */
	private String readMacAddress() {
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String storedMacAddress = wifiInfo.getMacAddress();
		if (storedMacAddress != null) {
			return storedMacAddress.replace(":", "");
		}
		return storedMacAddress;
	}

	@Override
	public void initialize(Properties props, Object... os) throws InitializationException {
		// A null props argument is allowed and simply copies nothing.
		if (props != null) {
			this.putAll(props);
		}
		// The varargs must hold exactly one element, and it must be a Context. Anything else fails
		// with code 1003 before any storage or store is created.
		if (os != null && os.length == 1 && os[0] instanceof Context) {
			this.context = (Context) os[0];
		} else {
			throw new InitializationException(1003, "Invalid initialization params. Object 0 must be context.");
		}
		this.storage = new AndroidStorage(this.context);
		// The repository below is built from this key store, so the store must be assigned first.
		this.keyStore = new PreferencesTokenStore(this.context);
		try {
			this.socketFactoryBuilder = new TokenRepository(this.keyStore);
		} catch (CryptoException e) {
			throw new InitializationException(e);
		}

		// The following reads need the context set above. Their results may be null, which
		// getUniqueId tolerates by falling back.
		TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		this.phoneNumber = telephonyManager.getLine1Number();
		this.deviceId = telephonyManager.getDeviceId();
		this.simSerialNumber = telephonyManager.getSimSerialNumber();
		this.androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		this.macAddress = readMacAddress();

		PackageInfo pinfo;
		try {
			pinfo = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
			this.appVersion = pinfo.versionName;
			this.platformVersion = Build.VERSION.RELEASE;
		} catch (PackageManager.NameNotFoundException e) {
			// Version lookup failure becomes code 1001; identifiers read above remain assigned on
			// this instance.
			throw new InitializationException(1001, "Unable to get the Application and Platform version");
		}
	}

	/**
	 * Get the phone number
	 *
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	/**
	 * Get the deviceId
	 *
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * Get the simSerialNumber
	 *
	 * @return the simSerialNumber
	 */
	public String getSimSerialNumber() {
		return this.simSerialNumber;
	}

	/**
	 * Get the androidId
	 *
	 * @return the androidId
	 */
	public String getAndroidId() {
		return this.androidId;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * Device id if available, else Android id, else MAC address.
	 */
	@Override
	public String getUniqueId() {
		// Example: deviceId "  " is blank, so androidId "abc" is returned. If both are null or
		// blank, the MAC address is returned, which may itself be null.
		String uniqueId = this.deviceId;
		if ((uniqueId != null) && (uniqueId.trim().length() > 0)) {
			uniqueId = this.deviceId;
		} else if ((this.androidId != null) && (this.androidId.trim().length() > 0)) {
			uniqueId = this.getAndroidId();
		} else {
			uniqueId = this.macAddress;
		}

		return uniqueId;
	}

	/**
	 * App version
	 *
	 * @return the app version
	 */
	public String getAppVersion() {
		return this.appVersion;
	}

	/**
	 * Platform version
	 *
	 * @return the platform version
	 */
	public String getPlatformVersion() {
		return this.platformVersion;
	}

	/**
	 * @return the macAddress
	 */
	public String getMacAddress() {
		return this.macAddress;
	}

}
