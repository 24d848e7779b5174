package com.ds.cameracontrol.utils;

/**
 * State of the last recognition, shared by the capture screen, and the CMC7 rule.
 */
public class RecognitionInfo {

    /** The last result was rejected as invalid. */
    public static boolean invalidResult;

    /** A cheque is being captured (rather than another document). */
    public static boolean isCheck = true;

    /**
     * A complete CMC7 line: 29 digits, as the cheque operations expect it.
     */
    public static boolean isValidCode(String cmc7) {
        return cmc7 != null && cmc7.matches("[0-9]{29}");
    }
}
