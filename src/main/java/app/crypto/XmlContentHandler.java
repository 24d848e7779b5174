/*
 * SAX-style XML response handler that also holds the XML content type and charset constants;
 * HttpClient reads XML_BODY_CONTENT_CHARSET and XML_CONTENT_TYPE for request bodies.
 */
package app.crypto;

import app.xml.ParserConfig;
import app.xml.ResponseHandler;

import org.xml.sax.SAXException;

public class XmlContentHandler extends ResponseHandler
{
public static final String XML_CONTENT_TYPE = "application/xml";
/**
 * Both accepted types as one comma-separated value.
 */
public static final String XML_ACCEPTED_CONTENT_TYPES =
    XML_CONTENT_TYPE + ", text/xml";
public static final String XML_BODY_CONTENT_TYPE = XML_CONTENT_TYPE;
public static final String XML_BODY_CONTENT_CHARSET = "UTF-8";
public static final String PREFERRED_CONTENT_CHARSET = "UTF-8";

public XmlContentHandler()
{
    /*
     * No hace nada
     */
}

public XmlContentHandler(ParserConfig parserConfig)
{
    super(parserConfig);
}

@Override
public void endDocument()
    throws SAXException
{
    super.endDocument();
}

/**
 * With encoding UTF-8 this appends <?xml version="1.0" encoding="UTF-8" standalone="yes"?> and a
 * newline; the encoding is inserted as given.
 */
protected static void appendXMLDeclaration(StringBuilder stringBuilder,
    String encoding)
{
    stringBuilder.append("<?xml version=\"1.0\" encoding=\"");
    stringBuilder.append(encoding);
    stringBuilder.append("\" standalone=\"yes\"?>\n");
}
}//XmlContentHandler
