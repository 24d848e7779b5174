package app.net.ssl.errors;

import java.io.IOException;

/**
 * An answer whose content could not be parsed.
 */
public class MessageIOException extends IOException {

	public MessageIOException(String message) {
		super(message);
	}
}
