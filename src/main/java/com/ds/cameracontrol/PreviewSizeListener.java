package com.ds.cameracontrol;

/**
 * Told the camera preview size once the camera reports it.
 */
public interface PreviewSizeListener {

	void onPreviewSizeChanged(float width, float height);
}
