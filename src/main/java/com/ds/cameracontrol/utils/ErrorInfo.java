package com.ds.cameracontrol.utils;

import java.io.Serializable;

/**
 * Capture result returned to the caller in the "DsCameraResult" extra: the three image files and
 * the recognized text with its score.
 */
public class ErrorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String imagePath;
    public final String croppedPath;
    public final String processedPath;
    public final String text;
    public final float score;

    public ErrorInfo(String imagePath, String croppedPath, String processedPath, String text, float score) {
        this.imagePath = imagePath;
        this.croppedPath = croppedPath;
        this.processedPath = processedPath;
        this.text = text;
        this.score = score;
    }
}
