package app.net.ssl.errors;

/**
 * Thrown by the Apache client when a request is aborted; handled as a cancellation.
 */
public class RequestAbortedException extends SslException {
}
