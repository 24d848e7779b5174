package com.ds.cameracontrol.utils;

import com.ds.android.ndk.RecognitionResult;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the captured image, the cropped image and the processed (overlay) image of a result.
 */
public class ImageSaver {

    /**
     * Returns false when one of the three images could not be written.
     */
    public static boolean saveImages(byte[] data, String imagePath, String croppedPath, String processedPath,
                                  RecognitionResult result) {
        return write(imagePath, data) & write(croppedPath, result.getImage())
                & write(processedPath, result.getOverlay());
    }

    private static boolean write(String path, byte[] bytes) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            AppLog.log("ImageSaver", path + ": " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLog.log("ImageSaver", e.getMessage());
                }
            }
        }
    }
}
