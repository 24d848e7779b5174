/*
 * Buffers the body and, for application/xml or text/xml types with a handler set, parses it with
 * one SAX XMLReader shared by all instances. The decoding charset is the caller's, otherwise the
 * one in the XML declaration; if neither exists, the parser reads the raw bytes itself. Reader
 * creation and every parse run under the class lock, so parses across instances happen one at a
 * time. Other content types raise an IOException unless a subclass overrides
 * processUnsupportedContent.
 */
package app.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import app.net.ssl.errors.MessageIOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

// Response that parses XML content with a shared SAX reader,
// feeding events to the given content handler.
public class XmlResponse extends BaseResponse {
	/**
	 * Created on the first parse. Each parse replaces its content handler, which is why parses
	 * hold the class lock.
	 */
	private static XMLReader reader; //shared SAX reader
	protected String charset;
	/**
	 * When null, content is only buffered and nothing is parsed.
	 */
	protected DefaultHandler handler;

	public XmlResponse(String postedNotification, DefaultHandler handler) {
		super(postedNotification);
		this.handler = handler;
	}

	/**
	 * Usually called inside a parse that already holds the class lock, and the lock is reentrant.
	 * If creation fails, the error is swallowed and reader stays null, so the parse methods skip
	 * parsing and the next call tries again.
	 */
	private void initReader() {
		synchronized(XmlResponse.class) {
			if (reader == null) {
				try {
					// Namespace-aware, so handlers receive the localName they match on.
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					reader = factory.newSAXParser().getXMLReader();
				}
				
				catch (Throwable t) {
				}
				
				// do not resolve external entities
				if (reader != null) {
					try {
						// Turning off external entities stops the parser from loading entity
						// content from outside the document. A failure here is ignored when the
						// parser lacks the feature.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					}
					
					catch (Throwable t) {
					}
					
					try {
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}
					
					catch (Throwable t) {
					}
				}
			}
		}
	}
	
	/**
	 * Takes the trimmed text after the first '=' that follows the first ';', so "text/xml;
	 * charset=UTF-8" gives "UTF-8", and quotes around the value are kept. Without both characters,
	 * the charset argument is discarded and null is returned.
	 */
	public static String extractCharset(String contentType, String charset) {
		int i;
		
		if (contentType != null && (i = contentType.indexOf(";")) >= 0 && (i = contentType.indexOf("=", i)) >= 0 ) {
			charset = contentType.substring(i + 1).trim();
		}
		else {
			charset = null; //overriding what caller set
		}
		
		return charset;
	}

	protected byte[] parseXmlContent(InputStream source, String contentType, String charset) throws IOException {
		Reader charStream = null;
		InputStream byteStream = null;
		
		content = super.processContent(source, contentType, charset);
		// Records the header's charset first; it is replaced below whenever a charset is actually
		// used for decoding.
		this.charset = extractCharset(contentType, charset);
		
		if (handler != null) {
			// Decoding is driven by the caller's charset argument, not by the value extracted just
			// above.
			charset = charset != null ? charset.trim() : null;

			if (charset == null || charset.length() == 0) {
				// With no charset from the caller, falls back to the encoding named in the XML
				// declaration.
				charset = detectEncoding(content);
			}
			
			if (charset != null) {
				charset = charset.trim();
			}

			if (charset != null && charset.length() > 0) {
				this.charset = charset;
			
				try {
					byteStream = new ByteArrayInputStream(content);
					charStream = new InputStreamReader(byteStream, charset);
					parseReader(charStream);
				}
				
				catch (SAXException exc) {
					// SAX failures become a MessageIOException carrying the parser's message. The
					// streams are closed in finally in both branches.
					throw new MessageIOException(exc.getMessage());
				}
				
				finally {
					if (byteStream != null) {
						try {byteStream.close();} catch (IOException exc) {}
					}
					
					if (charStream != null) {
						try {charStream.close();} catch (IOException exc) {}
					}
				}
			}
			
			else { //no charset known, let the parser read the bytes
				// An InputSource built from bytes lets the SAX parser detect the encoding itself,
				// from a byte order mark or the declaration.
				try {
					byteStream = new ByteArrayInputStream(content);
					parseStream(byteStream);
				}
				
				catch (SAXException exc) {
					throw new MessageIOException(exc.getMessage());
				}
				
				finally {
					if (byteStream != null) {
						try {byteStream.close();} catch (IOException exc) {}
					}
				}
			}
		}

		return content;
	}

	protected byte[] processUnsupportedContent(InputStream source, String contentType, String charset) throws IOException {
		//nothing to process
		throw new IOException("unsupported content type: " + contentType);
	}
	
	public String getCharset() {
		return charset;
	}

	// reads the encoding attribute of the XML declaration, if any
	protected String detectEncoding(byte content[]) {
		// Decodes the bytes as UTF-8 and lowercases them, so the result is lowercase: <?xml
		// version="1.0" encoding='ISO-8859-1'?> gives "iso-8859-1". The declaration must be the
		// very first text, and the quoted value must close before "?>"; otherwise the method
		// returns null.
		String s, charset = null;
		int i, j, m, n;
		char c;
		
		if (content != null) {
			try {
				s = new String(content, "UTF-8"); //use a safe encoding
				s = s.toLowerCase(Locale.ROOT);
				
				if (s.startsWith("<?xml")) {
					m = s.indexOf("?>");
					
					if ((i = s.indexOf("encoding")) > 0 && i < m) {
						c = '\'';
						j = s.indexOf(c, i);
						n = s.indexOf('"', i);
						
						// Uses whichever quote character appears first after the keyword. If only
						// one kind appears, that kind is used; if neither does, j stays negative
						// and nothing is extracted.
						if (j < 0 || n < 0) {
							if (j < 0) {
								c = '"';
								j = n;
							}
							
							if (j < 0) {
								j = -1;
							}
						}
						else if (j >= n) {
							j = n;
							c = '"';
						}
						
						// Both the opening and the closing quote must lie inside the declaration,
						// before m.
						if (j > i && j < m) {
							i = j + 1;
							j = s.indexOf(c, i);
							
							if (j > i && j < m) {
								charset = s.substring(i, j);
							}
						}
					}
				}
			}
			
			catch (UnsupportedEncodingException exc) {} //discard
		}
		
		return charset;
	}
	
	/**
	 * Holds the class lock for the whole parse, because the shared reader keeps the handler set
	 * here until the next parse replaces it.
	 */
	protected void parseStream(InputStream byteStream) throws SAXException, IOException {
		//feed parsing engine using an input stream
		synchronized(XmlResponse.class) {
			initReader();
			
			if (reader != null) {
				InputSource inpSource = new InputSource(byteStream);
				reader.setContentHandler(handler);
				reader.parse(inpSource);
			}
		}
	}

	/**
	 * Feeds characters that are already decoded, so the parser does not decode them again using
	 * the declaration's encoding.
	 */
	protected void parseReader(Reader charStream) throws SAXException, IOException {
		//feed parsing engine using a character reader
		synchronized(XmlResponse.class) {
			initReader();
			
			if (reader != null) {
				InputSource inpSource = new InputSource(charStream);
				reader.setContentHandler(handler);
				reader.parse(inpSource);
			}
		}
	}

	public byte[] processContent(InputStream source, String contentType, String charset) throws IOException {
		// Subclasses redirect non-XML types by overriding processUnsupportedContent, not this
		// method.
		return supportsContentType(contentType) ? parseXmlContent(source, contentType, charset) : processUnsupportedContent(source, contentType, charset);
	}

	public boolean supportsContentType(String contentType) {
		// A prefix match, so "application/xml; charset=utf-8" is accepted, while
		// "application/atom+xml" and null are not.
		return contentType != null && (contentType.startsWith("application/xml") || contentType.startsWith("text/xml"));
	}
}
