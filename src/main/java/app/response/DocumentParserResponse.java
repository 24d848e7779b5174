/*
 * Routes parsed XML events to a ResponseHandler that holds a back-link to this response, so error,
 * cancel, clear and finished-operation calls reach it as well. findHandler recovers such a handler
 * from a handler, an Operation or a response, unwrapping one MultiResponse level.
 * processFinishedOperation and traceProcessedResponse both go through findHandler. Content whose
 * type is not XML reaches the handler's processUnsupportedContent, because
 * XmlResponse.processContent dispatches through the override here. Tracing decodes the buffered
 * bytes, with UTF-8 when no charset is known, and logs only their size.
 */
package app.response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import app.log2.Logger;
import app.crypto.HttpClient.Operation;
import app.xml.ResponseHandler;

// XML response whose content is parsed by a ResponseHandler.
// The handler is bound to this response and reset at construction time.
public class DocumentParserResponse extends XmlResponse {
	/**
	 * The same object that XmlResponse keeps as its SAX handler. It is null only when the
	 * constructor received null.
	 */
	protected ResponseHandler responseHandler;
	
	public DocumentParserResponse(ResponseHandler handler) {
		// The handler serves both as the source of the notification name and as the SAX content
		// handler. With a null handler both are null and responseHandler stays unset.
		super(handler != null ? handler.getNotificationToPost() : null, handler);
		if (handler != null) {
			responseHandler = handler;
			// The back-link is set before reset, so the handler starts from a cleared state
			// already tied to this response.
			responseHandler.setResponse(this);
			responseHandler.reset();
		}
	}
	
	/**
	 * Only one MultiResponse level is unwrapped: a MultiResponse whose active entry is itself a
	 * MultiResponse yields null. Null input, or any type not handled here, also yields null.
	 */
	public static ResponseHandler findHandler(Object invocationHandler) {
		ResponseHandler handler = null;
		BaseResponse baseResponse;
		
		// Resolve the handler from a handler, an operation or a response
		if (invocationHandler instanceof ResponseHandler) {
			handler = (ResponseHandler) invocationHandler;
		}
		else {
			if (invocationHandler instanceof Operation) {
				baseResponse = ((Operation) invocationHandler).getResponseHandler();
			}
			else {
				if (invocationHandler instanceof BaseResponse) {
					baseResponse = (BaseResponse) invocationHandler;
				}
				else {
					baseResponse = null;
				}
			}
			
			// The active delegate is the entry chosen by the last processContent, or the first
			// non-null entry before any content arrived.
			if (baseResponse instanceof MultiResponse) {
				baseResponse = ((MultiResponse) baseResponse).getResponse();
			}

			if (baseResponse instanceof DocumentParserResponse) {
				handler = ((DocumentParserResponse) baseResponse).getHandler();
			}
		}
		
		return handler;
	}

	/**
	 * Returns "" for null content. It returns null when the JVM does not know the charset name,
	 * and callers then log a size of 0.
	 */
	private String decodeContent(Logger logger, String charset, byte content[]) {
		String s = null;
		
		try {
			if (charset == null) {
				charset = "UTF-8"; // assume
				logger.log("DocumentParserResponse", "Missing charset, using = " + charset);
			}
			else {
				logger.log("DocumentParserResponse", "Charset received = " + charset);
			}
			
			s = content != null ? new String(content, charset) : "";
		}
		
		catch (UnsupportedEncodingException exc) {
			logger.logError("DocumentParserResponse", exc);
			s = null;
		}
		
		return s;
	}

	/**
	 * Called by XmlResponse.processContent for non-XML types. The charset is recorded exactly as
	 * given, and without a handler the content is rejected with an IOException.
	 */
	protected byte[] processUnsupportedContent(InputStream source, String contentType, String charset) throws IOException {
		this.charset = charset;

		if (responseHandler == null) {
			throw new IOException("unsupported content type: " + contentType);
		}

		// The handler consumes the stream, and its return value becomes content. hasContent is not
		// set on this path.
		content = responseHandler.processUnsupportedContent(source, contentType, charset);
		return content;
	}

	public void clearError() {
		super.clearError();
		if (responseHandler != null) {
			responseHandler.clearError();
		}
	}
	
	public ResponseHandler getHandler() {
		return responseHandler;
	}

	/**
	 * findHandler(this) resolves to responseHandler. op must be non-null because getBody is called
	 * on it. super is not called, so the invocation times are not recorded.
	 */
	public void processFinishedOperation(Operation op, boolean successful) {
		ResponseHandler myHandler = DocumentParserResponse.findHandler(this);
		if (myHandler != null) {
			myHandler.processFinishedOperation(op.getBody(), successful);
		}
	}

	public void setCancelled() {
		super.setCancelled();
		if (responseHandler != null) {
			responseHandler.setCancelled();
		}
	}

	public void setError(Object error, String message) {
		super.setError(error, message);
		if (responseHandler != null) {
			// A null error object reaches the handler as the string "Error".
			responseHandler.setError(error != null ? error.toString() : "Error", message);
		}
	}

	/**
	 * Logs only when there is no handler or the handler built no root element. Even then, only the
	 * decoded character count is logged, not the text.
	 */
	public void traceProcessedResponse(Logger logger) {
		ResponseHandler myHandler = findHandler(this);
		boolean missingResponse = (myHandler == null || myHandler.getRootElement() == null);

		if (missingResponse) {
			logger.log("DocumentParserResponse", "Missing document parser info, dumping response contents = " + "\n");
			String s = decodeContent(logger, getCharset(), getContent());
			logger.log("DocumentParserResponse", "Response size = " + (s != null ? s.length() : 0));
		}
	}

	public void traceReceivedResponse(Logger logger, boolean verbose) {
		String charset = getCharset();
		byte content[] = getContent();
		String s = null;

		s = decodeContent(logger, charset, content);

		// The length is in characters, not bytes: a body of the three UTF-8 bytes of "€" logs 1.
		// verbose is not used.
		logger.log("DocumentParserResponse", "Response size = " + (s != null ? s.length() : 0));
	}
}
