/*
 * Forwards each crop callback to the activity's camera view. The coordinates are stored first.
 * Processing then runs on the activity's output file, using its CMC7 flag and document type.
 */
package com.ds.cameracontrol.activities;

import com.ds.cameracontrol.listeners.CropListener;

class CropResultListener implements CropListener {
    final DSCameraControlActivity activity;

    CropResultListener(final DSCameraControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCrop(int[] coords, boolean cropSuccessful, float score) {
        activity.cameraView.setCoords(coords);
        activity.cameraView.processCrop(activity.outputFile.getAbsolutePath(), activity.recognizeCmc7, DSCameraControlActivity.documentType, cropSuccessful, score);
    }

}
