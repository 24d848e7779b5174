package app.net.ssl.errors;

import java.io.IOException;

/**
 * Thrown when a request is aborted while it runs; HttpClient reports it as a cancellation.
 */
public class SslException extends IOException {

	public SslException() {
		super("Request aborted");
	}
}
