/*
 * Reads the info section of a server reply with SAX: startElement chooses a state for Value, Info
 * or HasMoreData, characters appends text to that state's buffer, and endElement closes it. Only
 * the HasMoreData flag is exposed, parsed as a boolean when its element ends.
 */
package com.rensatec.netcashar.modules.poi.model;

import com.rensatec.netcashar.util.Tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import xml.handler.LexicalXmlHandler;

public class InfoParser extends LexicalXmlHandler {
  private static final int STATE_VALUE = 1;
  private static final int STATE_INFO = 2;
  private static final int STATE_HASMOREDATA = 3;

  /**
   * Stays -1 until a known element opens and is 0 after one closes; characters ignores text in
   * both cases.
   */
  private int state = -1;
  private String text = "";
  private String infoText = null;
  private boolean hasMoreData = false;
  private String hasMoreDataText = "";

  public boolean hasMoreData() {
    return hasMoreData;
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    if (state > 0) {
      String str = null;
      if (ch != null && start >= 0 && length > 0) {
        str = new String(ch, start, length);
      }

      switch (state) {
        case STATE_VALUE:
          text = Tools.concat(text, str);
          break;

        case STATE_INFO:
          infoText = Tools.concat(infoText, str);
          break;

        case STATE_HASMOREDATA:
          hasMoreDataText = Tools.concat(hasMoreDataText, str);
          break;
      }
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {
    if ("Value".equals(localName)) {
      try {
        Integer.parseInt(text);
      } catch (NumberFormatException nfe) {
      }

      state = 0;
    } else if ("Info".equals(localName)) {
      state = 0;
    } else if ("HasMoreData".equals(localName)) {
      // Boolean.parseBoolean returns true only for "true" in any letter case, so padded text such
      // as " true " reads as false.
      hasMoreData = Boolean.parseBoolean(hasMoreDataText);
      state = 0;
    }

    // Value text is cleared at every closing and opening tag, so it holds only the text of the
    // current element.
    text = "";
  }

  @Override
  public void startElement(String namespaceURI, String localName,
      String qName, Attributes atts) throws SAXException {
    if ("Value".equals(localName)) {
      state = STATE_VALUE;
    } else if ("Info".equals(localName)) {
      state = STATE_INFO;
    } else if ("HasMoreData".equals(localName)) {
      state = STATE_HASMOREDATA;
    }

    text = "";
  }
}
