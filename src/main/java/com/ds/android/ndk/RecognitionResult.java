/*
 * Holds one recognition outcome built by DSNDKLibrary.recognize. The arrays are kept by reference,
 * so the getters hand out the same arrays that were passed in.
 */
package com.ds.android.ndk;

public class RecognitionResult {

	private byte[] image;
	private byte[] overlay;
	private String text;
	private float confidence;
	private boolean valid;

	/**
	 * overlay receives the native result image (slot 5), and image receives slot 0.
	 */
	public RecognitionResult(byte[] image, byte[] overlay, String text,
			float confidence, boolean valid, double[] angleCorrectionParams) {
		super();
		this.image = image;
		this.overlay = overlay;
		this.text = text;
		this.confidence = confidence;
		this.valid = valid;
		setPoints(angleCorrectionParams);
	}

	public void setPoints(double[] angleCorrectionParams) {
		// Angle correction parameters are not stored
	}

	public byte[] getImage() {
		return image;
	}

	public byte[] getOverlay() {
		return overlay;
	}

	public String getText() {
		return text;
	}

	public float getConfidence() {
		return confidence;
	}

	public boolean isValid() {
		return valid;
	}
}
