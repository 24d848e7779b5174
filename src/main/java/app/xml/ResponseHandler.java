/*
 * Extends the element parser to record the outcome of one response: an error flag with its texts,
 * a cancel flag, a notification name, the DocumentParserResponse and the root element.
 * documentElement is set from the inherited element by the ParserConfig constructor and by reset.
 * When endDocument runs, the root element is taken as the first child of documentElement. Callers
 * read the results through the getters after parsing.
 */
package app.xml;

import app.crypto.HttpClient.RequestBody;
import app.response.DocumentParserResponse;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class ResponseHandler extends ElementParser {

	protected boolean hasError;
	protected String error;
	protected String errorMessage;
	protected String notificationToPost;
	protected boolean isCancelled;

	protected DocumentParserResponse response;
	protected XmlElement rootElement;
	
	/**
	 * documentElement stays null here, so endDocument leaves rootElement unset unless
	 * documentElement is assigned first.
	 */
	public ResponseHandler() {
		this.hasError = false;
		this.isCancelled = false;
		this.documentElement = null;
	}
	
	public ResponseHandler( ParserConfig parserConfig ) {
		super(parserConfig);
		this.hasError = false;
		this.isCancelled = false;
		this.documentElement = this.element;
	}

	/**
	 * By default any content type reaching here is rejected and named in the IOException; the
	 * stream and unparsed text are not read.
	 */
	public byte[] processUnsupportedContent(InputStream is,String contentType,String unparsedContent) throws IOException {
		throw new IOException("unsupported content type: " + contentType);
	}

	public void processFinishedOperation(RequestBody requestBody,boolean isSuccess) {
		
	}
	
	protected XmlElement documentElement;

	public void clearError() {
		this.hasError = false;
		this.error = null;
		this.errorMessage = null;
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if( this.documentElement != null ) {
			this.rootElement = this.documentElement.getFirstChild();
		}
	}

	public String getError() {
		return this.error;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public String getNotificationToPost() {
		return this.notificationToPost;
	}
	
	public DocumentParserResponse getResponse() {
		return this.response;
	}
	
	public XmlElement getRootElement() {		
		return this.rootElement;
	}
	
	/**
	 * Gives null when no response has been set; isResponseError likewise gives false in that case.
	 */
	public String getToken() { 
		return this.response != null?this.response.getToken():null;
	}
	
	public boolean hasError() {
		return this.hasError;
	}
	
	public boolean isCancelled() {
		return this.isCancelled;
	}

	public boolean isResponseError() {
		return this.response != null?this.response.hasError():false;
	}
	
	@Override
	public void reset() {
		super.reset();
		// Read after super.reset() so that documentElement follows the element the reset leaves
		// behind.
		this.documentElement = this.element;
	}

	/**
	 * One-way: nothing in this class clears isCancelled, reset included.
	 */
	public void setCancelled() {
		this.isCancelled = true;
	}
	
	/**
	 * hasError tracks errors set here and is separate from isResponseError, which asks the
	 * response object.
	 */
	public void setError(String error,String errorMessage) {
		this.hasError = true;
		this.error = error;
		this.errorMessage = errorMessage;
	}

	public void setResponse(DocumentParserResponse response) {
		this.response = response;
	}
	
}
