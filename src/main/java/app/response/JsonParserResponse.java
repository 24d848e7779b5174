/*
 * Links a JsonResponseBase handler back to this response and adds tracing on top of the parsing
 * done in JsonResponse. The received trace logs the charset and the decoded size. The processed
 * trace pretty-prints the parsed JSONObject or JSONArray and logs it in pieces of 3072 characters.
 * findHandler mirrors the XML variant for JSON handlers and is used to forward finished-operation
 * callbacks.
 */
package app.response;

import java.io.UnsupportedEncodingException;

import app.log2.Logger;
import app.crypto.HttpClient.Operation;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// JSON response bound to a JsonResponseBase handler, with tracing of the
// received and processed content.
public class JsonParserResponse extends JsonResponse {

	public JsonParserResponse(JsonResponseBase handler) {
		// JsonResponse stores the handler; here it only gets its back-link, and unlike the XML
		// variant it is not reset.
		super(handler != null ? handler.getNotificationToPost() : null, handler);
		if (handler != null) {
			handler.setResponse(this);
		}
	}

	/**
	 * Unwraps one MultiResponse level. Only a JsonParserResponse yields its handler; a plain
	 * JsonResponse, null input or any other type gives null.
	 */
	public static JsonResponseBase findHandler(Object invocationHandler) {
		JsonResponseBase handler;
		BaseResponse baseResponse;

		// Resolve the handler from a handler, an operation or a response
		if (invocationHandler instanceof JsonResponseBase) {
			handler = (JsonResponseBase) invocationHandler;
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
			
			if (baseResponse instanceof MultiResponse) {
				baseResponse = ((MultiResponse) baseResponse).getResponse();
			}

			if (baseResponse instanceof JsonParserResponse) {
				handler = ((JsonParserResponse) baseResponse).getHandler();
			}
			else {
				handler = null;
			}
		}
		
		return handler;
	}
	
	/**
	 * Splits the text into 3072-character pieces, with the last piece shorter: a 7000-character
	 * string logs as 3072, 3072 and 856 characters. Null or empty input logs "[empty]".
	 */
	private void logInChunks(Logger logger, String s) {
		int len = s != null ? s.length() : 0;
		int n = 0, m;
		
		if (len > 0) {
			while (n < len) {
				// m can pass len on the last piece, so it is clamped to len in the substring call.
				m = n + 3 * 1024; // chunk size
				logger.log("JSONParserResponse", s.substring(n, m > len ? len : m));
				n = m;
			}
		}
		else {
			logger.log("JSONParserResponse", "[empty]");
		}
	}

	/**
	 * op must be non-null because getBody is called on it. super is not called, so the invocation
	 * times are not recorded.
	 */
	public void processFinishedOperation(Operation op, boolean successful) {
		JsonResponseBase myHandler = findHandler(this);
		if (myHandler != null) {
			myHandler.processFinishedOperation(op.getBody(), successful);
		}
	}

	/**
	 * Logs nothing when parsed is null, for example after non-JSON content or text that the JSON
	 * constructors rejected.
	 */
	public void traceProcessedResponse(Logger logger) {
		Object parsedValue = getParsed();
		
		if (parsedValue instanceof JSONObject) {
			JSONObject parsedJSON = (JSONObject) parsedValue;
			String parsedText = null;

			try {
				// Indents by two spaces. If the call throws, parsedText stays null and logInChunks
				// logs "[empty]".
				parsedText = parsedJSON.toString(2);
			}
			
			catch (JSONException exc) {
				logger.logError("JSONParserResponse", exc);
			}

			logger.log("JSONParserResponse", "Processed response = " + "\n");
			logInChunks(logger, parsedText);
		}
		
		else if (parsedValue instanceof JSONArray) {
			JSONArray parsedJSON = (JSONArray) parsedValue;
			String parsedText = null;

			try {
				parsedText = parsedJSON.toString(2);
			}
			
			catch (JSONException exc) {
				logger.logError("JSONParserResponse", exc);
			}

			logger.log("JSONParserResponse", "Processed response = " + "\n");
			logInChunks(logger, parsedText);
		}
	}

	/**
	 * An unknown charset name logs the exception and no size. verbose is not used.
	 */
	public void traceReceivedResponse(Logger logger, boolean verbose) {
		String charset = getCharset();
		byte content[] = getContent();
		String s = null;
		
		try {
			if (charset == null) {
				charset = "UTF-8"; //assume
				logger.log("JSONParserResponse", "Missing charset, using = " + charset);
			}
			else {
				logger.log("JSONParserResponse", "Charset received = " + charset);
			}
			
			s = content != null ? new String(content, charset) : "";
			logger.log("JSONParserResponse", "Response size = " + s.length());
		}
		
		catch (UnsupportedEncodingException exc) {
			logger.logError("JSONParserResponse", exc);
		}
	}
}
