/*
 * Holds the capture screen's texts, colours, text sizes, styles and behaviour switches as public
 * static fields with defaults. Serializing an instance copies every static non-final field into a
 * name-keyed map by reflection, and deserializing writes that map back into the statics. Saving
 * and restoring instance state therefore carries whatever values callers set. A new static field
 * is included with no change to these methods.
 */
package com.ds.cameracontrol.config;

import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Appearance and behaviour of the capture screen. The values are static so a caller can set them
 * before starting the activity; an instance reads the same values.
 */
public class CameraSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    // Texts
    public static String messageText = "Encuadrá el cheque dentro del marco";
    public static String actionBarText = "Captura de cheque";
    public static String backButtonText = "Volver";
    public static String hintText = "Acercá la cámara y evitá los reflejos";
    public static String resultText = "Cheque capturado";
    public static String processingText = "Procesando…";
    public static String processingMessage = "Procesando la imagen, no muevas la cámara";
    public static String retryMessage = "No pudimos leer el cheque, intentá de nuevo";
    public static String checkStatusText = "Buscando el cheque…";
    public static String documentStatusText = "Buscando el documento…";

    // Colours (#RRGGBB or #AARRGGBB)
    public static String messageTextColor = "#FFFFFF";
    public static String actionBarBackgroundColor = "#072146";
    public static String actionBarTextColor = "#FFFFFF";
    public static String backButtonTextColor = "#FFFFFF";
    public static String hintTextColor = "#FFFFFF";
    public static String resultTextColor = "#FFFFFF";
    public static String processingTextColor = "#FFFFFF";
    public static String statusTextColor = "#FFFFFF";
    public static String overlayBorderColor = "#FFFFFF";
    public static String messageBorderColor = "#FFFFFF";
    public static String hintBorderColor = "#F5A623";
    public static String resultBorderColor = "#48AE64";
    /**
     * The alpha comes first: hex 99 is 153 of 255, about 60 percent opacity over black.
     */
    public static String maskColor = "#99000000";
    public static String borderColor = "#FFFFFF";

    // Text sizes (sp) and styles (Typeface styles)
    public static float messageTextSize = 16f;
    public static float actionBarTextSize = 18f;
    public static float backButtonTextSize = 16f;
    public static float hintTextSize = 16f;
    public static float resultTextSize = 16f;
    public static float processingTextSize = 16f;
    public static float statusTextSize = 16f;
    public static int messageTextStyle = Typeface.NORMAL;
    public static int actionBarTextStyle = Typeface.BOLD;
    public static int backButtonTextStyle = Typeface.NORMAL;
    public static int hintTextStyle = Typeface.NORMAL;
    public static int resultTextStyle = Typeface.BOLD;
    public static int processingTextStyle = Typeface.NORMAL;
    public static int statusTextStyle = Typeface.NORMAL;

    // Behaviour
    public static boolean backIconEnabled = false;
    public static boolean flashEnabled = true;
    public static boolean frontCamera = false;
    public static boolean autoCapture = true;
    public static boolean compactLayout = false;
    public static boolean cropCheckEnabled = true;
    public static boolean flashButtonDisabled = false;
    /** Detected frames before a result is sent. */
    public static int framesBeforeResult = 3;
    /** Retries before the retry message is shown. */
    public static int framesBeforeMessage = 10;
    /** JPEG quality of the capture. */
    public static int imageQuality = 90;
    /** Minimum milliseconds between two automatic detections. */
    public static long frameInterval = 300L;
    /** Minimum recognition score accepted for a CMC7 line. */
    public static float minScore = 0.7f;

    /**
     * The settings to keep in the saved instance state.
     */
    public CameraSettings snapshot() {
        // All fields are static, so a fresh instance carries the current values once it is
        // serialized; there is no per-instance state to copy.
        return new CameraSettings();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The class declares no instance fields, so this writes no field data of its own but keeps
        // the default stream layout that readObject expects.
        out.defaultWriteObject();
        HashMap<String, Object> values = new HashMap<>();
        try {
            for (Field field : CameraSettings.class.getDeclaredFields()) {
                int mods = field.getModifiers();
                // Every field here is static; the final test is what drops serialVersionUID.
                if (Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                    // field.get(null) reads the static value, boxing primitives, so the map holds
                    // Float, Integer, Long, Boolean and String values.
                    values.put(field.getName(), field.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            // Reflection failures are reported as IOException, the checked exception this hook
            // declares.
            throw new IOException(e);
        }
        // The map follows the default fields in the stream, and readObject reads it back in the
        // same position.
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        Map<?, ?> values = (Map<?, ?>) in.readObject();
        try {
            for (Field field : CameraSettings.class.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (Modifier.isStatic(mods) && !Modifier.isFinal(mods)
                        && values.containsKey(field.getName())) {
                    // field.set unboxes the stored wrapper into the primitive field; for example,
                    // a stored Float 0.7 restores minScore to 0.7f.
                    field.set(null, values.get(field.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
    }
}
