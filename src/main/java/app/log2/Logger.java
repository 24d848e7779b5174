/*
 * Logs tagged messages, and error messages together with their throwable.
 */
package app.log2;

public interface Logger {
    void log(String tag, String message);

    void logError(String message, Throwable error);
}
