/*
 * Static logging helpers; logError converts a throwable's stack trace to text with
 * Log.getStackTraceString and passes it with the tag to log.
 */
package app.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    public static void log(String tag, String message) {
    }

    public static void logError(String tag, Throwable error) {
        log(tag, Log.getStackTraceString(error));
    }
}
