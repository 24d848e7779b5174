package com.ds.android.ndk;

/**
 * Options passed to the native recognizer on initialization. The default config reads the CMC7
 * line only: every extra detector is off.
 */
public class RecognitionConfig {

	private boolean ocrLite;
	private boolean detectMRZ;
	private boolean detectPDF417;
	private boolean detectQR;
	private boolean detectCode39;
	private boolean detectCode125;
	private boolean detectDatamatrix;
	private boolean detectDuplicated;
	private boolean reportQuality;

	public boolean isOcrLite() {
		return ocrLite;
	}

	public boolean isDetectMRZ() {
		return detectMRZ;
	}

	public boolean isDetectPDF417() {
		return detectPDF417;
	}

	public boolean isDetectQR() {
		return detectQR;
	}

	public boolean isDetectCode39() {
		return detectCode39;
	}

	public boolean isDetectCode125() {
		return detectCode125;
	}

	public boolean isDetectDatamatrix() {
		return detectDatamatrix;
	}

	public boolean isDetectDuplicated() {
		return detectDuplicated;
	}

	public boolean isReportQuality() {
		return reportQuality;
	}
}
