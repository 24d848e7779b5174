/*
 * Wraps a native recognition library. The library is loaded when the class loads, and
 * initWithConfig must succeed once to store the native init string. recognize then passes that
 * string to each native crop-recognition call and unpacks the six-slot result array into a
 * RecognitionResult. Initialization state is static, so every caller in the process shares it.
 */
package com.ds.android.ndk;

import app.error.ErrorCodeException;

public class DSNDKLibrary {

	static {
		// Runs once when the class loads; System.loadLibrary throws UnsatisfiedLinkError if the
		// native library cannot be found.
		System.loadLibrary("dsandroidlib");
	}

	private static boolean initialized = false;
	/**
	 * Holds the non-error string returned by the native init call. It stays null until
	 * initialization succeeds and is then passed unchanged to every recognize call.
	 */
	private static String initResult = null;

	public static boolean isInitialized() {
		return initialized;
	}

	private native static int callCropRecognition(byte[] data, int[] frame,
			int facingFlag, boolean extractJPEG, Object[] recognitionResult,
			String initStringDLL, int frameWidth, int frameHeight,
			boolean frameIsVertical);

	private native static String callInitDSIR(String licenseKey,
			boolean isOcrLite, boolean detectMRZ, boolean detectPDF417,
			boolean detectQR, boolean detectCode39, boolean detectCode125,
			boolean detectDatamatrix, boolean detectDuplicated,
			boolean report_quality);

	public native static int hasObjectToCapture(byte[] data, int[] frame,
			int facingFlag);

	public static boolean initialize(String licenseKey)
			throws ErrorCodeException {
		RecognitionConfig config = new RecognitionConfig();
		return initWithConfig(licenseKey, config);
	}

	public static boolean initWithConfig(String licenseKey, RecognitionConfig config)
			throws ErrorCodeException {

		// After the first success, the license and config of later calls are ignored and true is
		// returned without calling the native side.
		if (!initialized) {
			String initResult = callInitDSIR(licenseKey, config.isOcrLite(),
					config.isDetectMRZ(), config.isDetectPDF417(), config.isDetectQR(),
					config.isDetectCode39(), config.isDetectCode125(),
					config.isDetectDatamatrix(), config.isDetectDuplicated(),
					config.isReportQuality());

			// A result of four characters or fewer is an error code
			if (initResult.length() <= 4) {
				// Integer.valueOf throws NumberFormatException if the short result is not numeric.
				throw new ErrorCodeException(Integer.valueOf(initResult));
			}
			DSNDKLibrary.initResult = initResult;
			initialized = true;
		}

		return true;
	}

	public static RecognitionResult recognize(byte[] data, int[] frame,
			int facingMode, boolean extractJPEG, int frameWidth,
			int frameHeight, boolean facingBack) throws ErrorCodeException {

		/*
		 * recognitionResults[0]: (byte[]) image
		 * recognitionResults[1]: (String) result text
		 * recognitionResults[2]: (String) confidence value
		 * recognitionResults[3]: (String) boolean validity flag
		 * recognitionResults[4]: (double[]) angle correction parameters
		 * recognitionResults[5]: (byte[]) result image
		 */

		Object[] recognitionResults = new Object[6];
		// The native call fills recognitionResults in place. A nonzero return is reported as an
		// ErrorCodeException before any slot is read.
		int errorCode = callCropRecognition(data, frame, facingMode,
				extractJPEG, recognitionResults, initResult, frameWidth,
				frameHeight, facingBack);
		if (errorCode != 0) {
			throw new ErrorCodeException(errorCode);
		}

		byte[] img = (byte[]) recognitionResults[0];
		String resultText = (String) recognitionResults[1];
		String strConfidence = (String) recognitionResults[2];
		// Throws NumberFormatException if the native side leaves the confidence null or
		// non-numeric. Validity is false for anything other than "true", compared
		// case-insensitively.
		float confidence = Float.parseFloat(strConfidence);
		boolean valid = Boolean.parseBoolean((String) recognitionResults[3]);
		double[] angleCorrectionParameters = (double[]) recognitionResults[4];
		byte[] imgResult = (byte[]) recognitionResults[5];

		return new RecognitionResult(img, imgResult, resultText, confidence,
				valid, angleCorrectionParameters);
	}
}
