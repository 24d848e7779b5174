package app.mcb.http;

import java.io.IOException;

/**
 * The server answered with a status other than 2xx.
 */
public class RequestRejectedException extends IOException {
    public RequestRejectedException(int statusCode) {
        super("Request rejected: " + statusCode);
    }
}
