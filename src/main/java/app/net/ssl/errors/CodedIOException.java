package app.net.ssl.errors;

import java.io.IOException;

/**
 * An HTTP answer whose status code is not accepted.
 */
public class CodedIOException extends IOException {

	public CodedIOException(int statusCode, String message) {
		super(message + ": " + statusCode);
	}
}
