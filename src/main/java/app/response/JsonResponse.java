/*
 * Buffers the body and, when a handler is set and the type starts with application/json, decodes
 * it and builds a JSONObject or JSONArray that is handed to the handler. processContent chooses
 * between parsing and processUnsupportedContent through supportsContentType, so a subclass that
 * changes the accepted types also changes this routing. Error, cancel and clear calls update the
 * base state first and then the handler.
 */
package app.response;

import java.io.IOException;
import java.io.InputStream;

import app.net.ssl.errors.MessageIOException;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse extends BaseResponse {
	
	/**
	 * When null, content is only buffered and nothing is parsed.
	 */
	protected JsonResponseBase handler;
	protected String charset;
	/**
	 * The last JSON value that was built successfully; it stays null when construction fails.
	 */
	private Object parsed;

	public JsonResponse(String postedNotification, JsonResponseBase handler) {
		super(postedNotification);
		this.handler = handler;
	}
	
	/**
	 * Returns the first non-whitespace character, or null for null or blank input. Only the '['
	 * test below uses it.
	 */
	private Character firstNonWhitespace(String s) {
		Character ch = null;
		
		if (s != null) {
			int n = s.length();
			
			for (int i = 0; i < n && ch == null; i++) {
				ch = s.charAt(i);
				
				if (Character.isWhitespace(ch)) {
					ch = null; //keep going
				}
			}
		}
		
		return ch;
	}
	
	protected byte[] parseJsonContent(InputStream source, String contentType, String charset) throws IOException {
		Character ch;
		boolean isArray;
		String s;
		
		content = super.processContent(source, contentType, charset);
		// A missing or blank charset falls back to UTF-8, and the resolved name is kept in
		// this.charset.
		charset = charset != null ? charset.trim() : null;
		
		if (charset == null || charset.length() == 0) {
			charset = "UTF-8"; //assume
		}
		
		this.charset = charset;
		
		if (handler != null) {
			s = new String(content, charset);
			ch = firstNonWhitespace(s);
			// Anything except a leading '[', including empty text, goes to JSONObject, whose
			// exception then leads to the string fallback.
			isArray =  ch != null && ch == '[';
			
			try {
				parsed = isArray ? new JSONArray(s) : new JSONObject(s);
				handler.processResponse(parsed);
			}
			
			catch (JSONException exc) {
				// When the handler accepts plain strings, it gets the raw text instead. The text's
				// bytes, encoded with the platform default charset, are returned in place of
				// content.
				if (handler.isAcceptString()) {
					try {
						handler.processResponse(s);
					}
					
					catch (JSONException stringExc) {
						// Reports the original parse message, not the message of the string
						// attempt.
						throw new MessageIOException(exc.getMessage());
					}
					
					return s.getBytes();
				}
				
				else { //any non-compliant content is rejected
					throw new MessageIOException(exc.getMessage());
				}
			}
		}

		return content;
	}

	protected byte[] processUnsupportedContent(InputStream source, String contentType, String charset) throws IOException {
		this.charset = charset;

		if (handler == null) {
			throw new IOException("unsupported content type: " + contentType);
		}

		content = handler.processUnsupportedContent(source, contentType, charset);
		return content;
	}

	public String getCharset() {
		return charset;
	}

	public void clearError() {
		super.clearError();
		if (handler != null) {
			handler.clearError();
		}
	}

	public JsonResponseBase getHandler() {
		return handler;
	}
	
	public Object getParsed() {
		return parsed;
	}

	public byte[] processContent(InputStream source, String contentType, String charset) throws IOException {
		// This overrides the base processContent, which parseJsonContent reaches through super for
		// buffering.
		return supportsContentType(contentType) ? parseJsonContent(source, contentType, charset) : processUnsupportedContent(source, contentType, charset);
	}

	public void setCancelled() {
		super.setCancelled();
		if (handler != null) {
			handler.setCancelled();
		}
	}

	public void setError(Object error, String message) {
		super.setError(error, message);
		if (handler != null) {
			handler.setError(error != null ? error.toString() : "Error", message);
		}
	}

	public boolean supportsContentType(String contentType) {
		// A prefix match, so "application/json; charset=utf-8" is accepted; null is not.
		return contentType != null && contentType.startsWith("application/json");
	}
}
