package com.ds.cameracontrol.listeners;

/**
 * Callback receiving the crop area, whether cropping succeeded, and its score.
 */
public interface CropListener {
    /**
     * Called with the coordinates of the crop area.
     *
     * @param coords crop coordinates
     */
    void onCrop(int[] coords, boolean cropSuccessful, float score);
}
