/*
 * Buffers a response body in memory and records the state around it: status code, error object and
 * message, cancellation, the not-modified flag, timing taken from a finished Operation, and a list
 * of received header names. Subclasses override processContent, supportsContentType and the two
 * trace hooks. The base versions accept any content type and read the whole stream into content.
 * Subclasses that forward errors or cancellation to their handlers call these base setters first
 * through super.
 */
package app.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.log2.Logger;
import app.crypto.HttpClient.Operation;

// Base response: buffers the received content and keeps status, error,
// timing and response header state.
public class BaseResponse {

	/**
	 * Holds the full body bytes. It stays null until processContent receives a non-null stream.
	 */
	protected byte[] content;
	protected String contentEncoding, contentType;
	protected Object error;
	/**
	 * Set to an empty string by the constructor, but clearError resets it to null, so readers must
	 * handle both values.
	 */
	protected String errorMessage;
	protected int statusCode;
	protected String notificationToPost;
	protected String token;
	protected boolean contentNotModified;
	protected boolean hasContent = false;
	/**
	 * Set only by setError and cleared only by clearError. It does not depend on error:
	 * setError(null, "x") still makes hasError() true.
	 */
	protected boolean hasError = false;
	/**
	 * Copied from the Operation in processFinishedOperation. Both stay 0 until that runs.
	 */
	private long invocationStartTime, invocationEndTime;
	protected boolean isCancelled = false;
	protected boolean processRequiredIfNotModified; //whether content is processed even when reported as not modified
	/**
	 * Entries are kept in arrival order and duplicates are kept; lookups match names
	 * case-insensitively.
	 */
	protected ArrayList<ResponseHeader> responseHeaders;
	
	/**
	 * Constructed only through addResponseHeader, because its constructor is private to the
	 * enclosing class.
	 */
	public static class ResponseHeader {
		
		private String name;
		
		public String getName() {
			return name;
		}
		
		// only the header name is kept
		private ResponseHeader(String name, String value) {
			this.name = name;
		}
	}
	
	/**
	 * postedNotification is stored as given and may be null. processRequiredIfNotModified defaults
	 * to true, every other flag to false, and statusCode to 0.
	 */
	public BaseResponse(String postedNotification) {
		notificationToPost = postedNotification;
		hasContent = false;
		content = null;
		hasError = false;
		isCancelled = false;
		error = null;
		errorMessage = "";
		statusCode = 0;
		processRequiredIfNotModified = true;
		contentNotModified = false;
		responseHeaders = new ArrayList<ResponseHeader>();
	}

	/**
	 * Appends without checking for an existing name, so a header that is received several times
	 * gets one entry per occurrence.
	 */
	public void addResponseHeader(String headerName, String headerValue) {
		ResponseHeader header = new ResponseHeader(headerName, headerValue);
		responseHeaders.add(header);
	}
	
	/**
	 * Leaves statusCode, content and isCancelled untouched. Subclasses extend this method to clear
	 * their handlers as well.
	 */
	public void clearError() {
		error = null;
		errorMessage = null;
		hasError = false;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public String getContentType() {
		return contentType;
	}

	public Object getError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public long getInvocationEndTime() {
		return invocationEndTime;
	}

	public long getInvocationStartTime() {
		return invocationStartTime;
	}
	
	public String getNotificationToPost() {
		return notificationToPost;
	}

	/**
	 * Scans linearly and returns the first case-insensitive match, so "content-type" finds
	 * "Content-Type". Null entries are skipped, and a null name or no match returns null.
	 */
	public ResponseHeader getResponseHeader(String name) {
		ResponseHeader found = null;
		ResponseHeader header;
		
		if (name != null) {
			int n = responseHeaders.size();
			// The `found == null` condition ends the scan at the first match.
			for (int i = 0; i < n && found == null; i++) {
				header = responseHeaders.get(i);
				
				if (header != null && name.equalsIgnoreCase(header.getName())) {
					found = header;
				}
			}
		}
		
		return found;
	}

	/**
	 * Matches the same way as getResponseHeader but collects every match, in insertion order, into
	 * a new list. A null name or no match gives an empty list, never null.
	 */
	public ArrayList<ResponseHeader> getResponseHeaders(String name) {
		ArrayList<ResponseHeader> headers = new ArrayList<ResponseHeader>();
		ResponseHeader header;
		
		if (name != null) {
			int n = responseHeaders.size();
			for (int i = 0; i < n; i++) {
				header = responseHeaders.get(i);
				
				if (header != null && name.equalsIgnoreCase(header.getName())) {
					headers.add(header);
				}
			}
		}
		
		return headers;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getToken() {
		return token;
	}

	public boolean hasContent() {
		return hasContent;
	}

	public boolean hasError() {
		return hasError;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public boolean isContentNotModified() {
		return contentNotModified;
	}

	public boolean isProcessRequiredIfNotModified() {
		return processRequiredIfNotModified;
	}

	// caller provides the stream and its Content-Type
	public byte[] processContent(InputStream stream, String contentType, String charset) throws IOException {
		// A null stream leaves content and hasContent unchanged, but contentType and
		// contentEncoding below are still overwritten.
		if (stream != null) {
			
			// store entire response into memory
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// Copies the stream in reads of up to 1024 bytes until read returns -1; a read of 0
			// bytes simply loops again.
			byte b[] = new byte[1024];
			int n;

			while ((n = stream.read(b)) >= 0) {
				buf.write(b, 0, n);
			}

			content = buf.toByteArray();

			try {
				// Errors on close are swallowed because the bytes have already been captured.
				stream.close();
			}
			
			catch (Throwable ignore) {}
			
			hasContent = true;
		}
		
		this.contentType = contentType;
		this.contentEncoding = charset;
		// When the stream was null, this returns whatever content held before, possibly null.
		return content;
	}

	/**
	 * Records only the timing. successful is not used here; subclasses forward it to their
	 * handlers.
	 */
	public void processFinishedOperation(Operation op, boolean successful) {
		if (op != null) {
			invocationStartTime = op.getStartTime();
			invocationEndTime = op.getEndTime();
		}
	}

	public void setCancelled() {
		isCancelled = true;
	}

	public void setContentNotModified(boolean notModified) {
		contentNotModified = notModified;
	}

	public void setError(Object error, String message) {
		this.error = error;
		errorMessage = message;
		hasError = true;
	}

	/**
	 * Sets the flag that isProcessRequiredIfNotModified reads.
	 */
	public void setParsingRequiredIfNotModified(boolean reinitRequired) {
		processRequiredIfNotModified = reinitRequired;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Returns a new list, so callers can add to or remove from it without touching this response.
	 * The ResponseHeader objects themselves are shared.
	 */
	public ArrayList<ResponseHeader> getResponseHeaders() {
		ArrayList<ResponseHeader> headers = new ArrayList<ResponseHeader>();
		headers.addAll(responseHeaders);
		return headers;
	}

	/**
	 * Accepts everything. MultiResponse depends on subclass overrides of this method to pick a
	 * delegate.
	 */
	public boolean supportsContentType(String contentType) {
		return true; // default, assume supported
	}

	/**
	 * No-op logging hooks; subclasses override them.
	 */
	public void traceProcessedResponse(Logger logger) {	};
	public void traceReceivedResponse(Logger logger, boolean verbose) {	};
}
