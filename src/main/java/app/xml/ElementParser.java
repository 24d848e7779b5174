/*
 * Builds an XmlElement tree by following an ElementDescription tree as a SAX handler. At depth
 * zero each start tag is looked up among the description's children. A match gets a new
 * XmlElement, added under this parser's element, and a child ElementParser that receives every
 * event until the matching end tag brings depth back to zero. Unknown or xsi:nil elements get no
 * delegate, so their whole subtree is skipped while depth still counts it. The top-level
 * description must therefore list the document's outer element as one of its children.
 */
package app.xml;

import app.log2.Logger;
import xml.handler.LexicalXmlHandler;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ElementParser extends LexicalXmlHandler
{
    private static final String TAG = "ElementParser";

    private static final String SCHEMA_NS = "http://www.w3.org/2001/XMLSchema-instance";

    protected ElementDescription elementDescription;
    private Logger logger;
    protected ElementParser currentParser;
    /**
     * Open elements seen within this parser's content; zero means events are at this element's
     * direct content level.
     */
    private int depthLevel;
    protected XmlElement element;

    public ElementParser()
    {
        this(null, null);
    }

    private void resetCurrentParser()
    {
        this.currentParser = null;
        this.depthLevel = 0;
    }

    private void setup(ElementDescription elementDescription,
                       XmlElement element)
    {
        this.elementDescription = elementDescription;
        this.element = element;

        resetCurrentParser();
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        // Text goes to the active child parser; otherwise it is kept only at depth zero, so text
        // inside skipped elements is dropped.
        if (this.currentParser != null)
        {
            this.currentParser.characters(ch, start, length);
        } else if (this.depthLevel == 0 && this.element != null &&
                   ch != null && start >= 0 && length > 0)
        {
            String text = new String(ch, start, length);
            this.element.appendText(text);
        }
    }

    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException
    {
        // Decrement first: when depth returns to zero this end tag closes the delegated child, so
        // the delegate is cleared and never sees its own end tag, just as it never saw its start
        // tag.
        this.depthLevel--;
        if (this.depthLevel == 0)
        {
            this.currentParser = null;
        }

        if (this.currentParser != null)
        {
            this.currentParser.endElement(namespaceURI, localName, qName);
        }
    }

    protected void logLine(String line)
    {
        if (this.logger != null)
        {
            this.logger.log(TAG, line);
        }
    }

    /**
     * Keeps the same description but swaps in a fresh XmlElement, discarding the tree built so
     * far.
     */
    public void reset()
    {
        if (this.elementDescription != null)
        {
            setup(this.elementDescription,
                  new XmlElement(this.elementDescription, null));
        } else
        {
            setup(null, null);
        }
    }

    public void setLogger(Logger logger)
    {
        this.logger = logger;
    }

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();

        // Clears any delegate and depth left from an earlier parse, but keeps the XmlElement
        // already built; reset replaces that.
        startFragment();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes attributes)
            throws SAXException
    {
        if (this.currentParser != null)
        {
            this.currentParser.startElement(namespaceURI, localName, qName, attributes);
        } else if (this.depthLevel == 0)
        {
            String nil = null;
            if (attributes != null)
            {
                nil = attributes.getValue(SCHEMA_NS, "nil");
            }
            // The value is lowercased first, so nil="TRUE" is skipped too, while nil="false" or no
            // attribute is parsed normally.
            if (nil == null || !nil.toLowerCase(Locale.getDefault()).equals("true"))
            {
                if (this.elementDescription != null)
                {
                    ElementDescription elementDescription;
                    String elementNamespace;
                    String elementName;

                    // Names are trimmed so stray whitespace still matches keys built from the
                    // description.
                    elementNamespace = namespaceURI != null ? namespaceURI.trim() : null;
                    elementName = localName != null ? localName.trim() : null;
                    elementDescription = this.elementDescription.findChild(elementNamespace, elementName);
                    if (elementDescription != null)
                    {
                        XmlElement element;
                        ElementParser fragment;

                        element = new XmlElement(elementDescription, attributes);
                        element.setLogger(this.logger);

                        fragment = new ElementParser(elementDescription, element);

                        if (this.element != null)
                        {
                            this.element.addChild(element);
                        }

                        // The child parser starts at depth zero, so it treats the next start tags
                        // as its own children.
                        this.currentParser = fragment;
                        this.currentParser.startFragment();
                    }
                }
            }
        }

        // Counted in every branch, including delegated and skipped elements, so endElement can
        // tell when the delegated or ignored subtree closes.
        this.depthLevel++;
    }

    protected void startFragment()
    {
        resetCurrentParser();
    }

    public ElementParser(ElementDescription elementDescription)
    {
        this(elementDescription, new XmlElement(elementDescription, null));
    }

    public ElementParser(ElementDescription elementDescription, XmlElement element)
    {
        super();

        setup(elementDescription, element);
    }
}
