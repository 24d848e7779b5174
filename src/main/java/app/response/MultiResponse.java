/*
 * Wraps an array of responses and acts as the one that fits the content. The constructor selects
 * the first non-null entry. Each processContent call re-selects the first entry whose
 * supportsContentType accepts the type and delegates to it. Error, cancel and clear calls go to
 * the wrapper state and to every non-null entry. Finished-operation and trace calls go only to the
 * selected entry.
 */
package app.response;

import java.io.IOException;
import java.io.InputStream;

import app.log2.Logger;
import app.crypto.HttpClient.Operation;

// Holds several responses and delegates to the first one that supports
// the incoming content type.
public class MultiResponse extends BaseResponse {
	
	protected BaseResponse response;
	/**
	 * The array is kept as given, not copied, and null entries are skipped everywhere.
	 */
	protected BaseResponse responses[];

	public MultiResponse(String postedNotification, BaseResponse responses[]) {
		super(postedNotification);
		this.responses = responses;
		// Gives getResponse a value before any content arrives. It is null when the array is null
		// or holds only nulls.
		response = getDefaultResponse();
	}

	public void clearError() {
		super.clearError();
		
		if (responses != null) {
			int n = responses.length;

			for (int i = 0; i < n; i++) {
				if (responses[i] != null) {
					responses[i].clearError();
				}
			}
		}
	}
	
	protected BaseResponse getDefaultResponse() {
		BaseResponse found = null; 
		
		if (responses != null) {
			int i = 0, n = responses.length;
			
			while (i < n && found == null) {
				if (responses[i] != null) {
					found = responses[i];
				}
				
				i++;
			}
		}
		
		return found;
	}
	
	public BaseResponse getResponse() {
		return response;
	}

	public byte[] processContent(InputStream source, String contentType, String charset) throws IOException {
		//Select the active response based on the incoming Content-Type
		//and let it process the content.

		response = responseSupportingContentType(contentType);
		// If no entry accepts the type, response becomes null and null is returned, so later trace
		// and finish calls do nothing.
		return response != null ? response.processContent(source, contentType, charset) : null;
	}

	public void processFinishedOperation(Operation op, boolean successful) {
		if (response != null) {
			response.processFinishedOperation(op, successful);
		}
	}
	
	/**
	 * The first match in array order wins, so order sets priority: with an XmlResponse ahead of a
	 * JsonResponse, "text/xml" goes to the XML one.
	 */
	protected BaseResponse responseSupportingContentType(String contentType) {
		BaseResponse found = null; 
		
		if (responses != null) {
			int i = 0, n = responses.length;

			while (i < n && found == null) {
				if (responses[i] != null && responses[i].supportsContentType(contentType)) {
					found = responses[i];
				}
				
				i++;
			}
		}
		
		return found;
	}
	
	/**
	 * A cancellation reaches every entry, as errors do.
	 */
	public void setCancelled() {
		// The wrapper's own flag is set first, then each non-null entry is cancelled.
		super.setCancelled();
		
		if (responses != null) {
			int n = responses.length;

			for (int i = 0; i < n; i++) {
				if (responses[i] != null) {
					responses[i].setCancelled();
				}
			}
		}
	}
	
	public void setError(Object error, String message) {
		super.setError(error, message);
		
		if (responses != null) {
			int n = responses.length;

			for (int i = 0; i < n; i++) {
				if (responses[i] != null) {
					responses[i].setError(error, message);
				}
			}
		}
	}
	
	public boolean supportsContentType(String contentType) {
		// True if any non-null entry accepts the type; this is the same test processContent uses
		// to choose.
		return responseSupportingContentType(contentType) != null;
	}
	
	public void traceProcessedResponse(Logger logger) {
		if (response != null) {
			response.traceProcessedResponse(logger);
		}
	}
	
	public void traceReceivedResponse(Logger logger, boolean verbose) {
		if (response != null) {
			response.traceReceivedResponse(logger, verbose);
		}
	}
}
