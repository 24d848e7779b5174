package com.ds.cameracontrol.utils;

import com.ds.android.ndk.RecognitionResult;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the captured image, the cropped image and the processed (overlay) image of a result.
 */
public class ImageSaver {

    public static void saveImages(byte[] data, String imagePath, String croppedPath, String processedPath,
                                  RecognitionResult result) {
        write(imagePath, data);
        write(croppedPath, result.getImage());
        write(processedPath, result.getOverlay());
    }

    private static void write(String path, byte[] bytes) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(bytes);
        } catch (IOException e) {
            AppLog.log("ImageSaver", path + ": " + e.getMessage());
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
