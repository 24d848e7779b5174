/*
 * SAX DefaultHandler that also implements LexicalHandler and discards every DTD, entity, CDATA and
 * comment event it receives. Subclasses can override just the lexical events they need.
 */
package xml.handler;

import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that ignores all lexical events.
 */
public class LexicalXmlHandler extends DefaultHandler implements LexicalHandler {

    @Override
    public void startDTD(String name, String publicId, String systemId) {
    }

    @Override
    public void endDTD() {
    }

    @Override
    public void startEntity(String name) {
    }

    @Override
    public void endEntity(String name) {
    }

    @Override
    public void startCDATA() {
    }

    @Override
    public void endCDATA() {
    }

    @Override
    public void comment(char[] ch, int start, int length) {
    }
}
