package com.rensatec.netcashar;

/**
 * Build settings of the application.
 */
public class AppConfig {

	/**
	 * Column of the NetcashConfig tables (baseUrls, pathPrefixes, servicePaths, errorCodes):
	 * 0 production, 1 test, 2 development.
	 */
	public static int sessionMode = 0;

	/**
	 * Version of this build, dotted digits.
	 */
	public static final String APP_VERSION = "1.9";

	public static String appVersion = APP_VERSION;

	/**
	 * Credentials of the application for the CSAPI and analytics services.
	 */
	public static String appId = "APP_ID_PLACEHOLDER";

	public static String appSecret = "APP_SECRET_PLACEHOLDER";

	public static String appPackage = "com.rensatec.netcashar";

	public static String appSecretKey = "APP_SECRET_KEY_PLACEHOLDER";

	/**
	 * Sender of the SMS that carry one-time codes.
	 */
	public static String clientId = "12345";

	public static boolean productionMode = false;

	/**
	 * Handed to HttpClient as its first flag: true trusts every certificate.
	 */
	public static boolean trustAllCertificates = false;

	/**
	 * Handed to HttpClient as its second flag: true checks the pinned certificates.
	 */
	public static boolean usePinnedCertificates = false;
}
