/*
 * Captures the text of a Name and a Value element into two strings during SAX parsing.
 * startDocument clears both and starts in the name state, so text before any element counts as the
 * name; any other element, and the end of any element, switches to a state whose text is
 * discarded.
 */
package com.rensatec.netcashar.modules.poi.model;

import com.rensatec.netcashar.util.Tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NameValueParser extends ClosestPoisResponse {
  /*
   * INTERNAL STUFF
   */

  private static final int STATE_NAME = -1;
  private static final int STATE_VALUE = -2;
  private String name;
  private String value;

  // status vars
  private int state;

  /*
   * NAME AND VALUE
   */

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * Text arriving in several chunks for one element is joined onto the growing name or value.
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    String str;
    if (ch != null && start >= 0 && length > 0) {
      str = new String(ch, start, length);
    } else {
      str = null;
    }

    switch (state) {
      case STATE_NAME:
        name = Tools.concat(name, str);
        break;

      case STATE_VALUE:
        value = Tools.concat(value, str);
        break;
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {
    // Closing any element stops capture, so text between elements is dropped.
    state = -100;
  }

  /*
   * PARSER SPECIFIC
   */

  @Override
  public void startDocument() {
    // Clearing here lets one instance be reused for several documents without mixing their values.
    name = null;
    value = null;
    state = STATE_NAME;
  }

  @Override
  public void startElement(String namespaceURI, String localName,
      String qName, Attributes atts) throws SAXException {
    if ("Name".equals(localName)) {
      state = STATE_NAME;
    } else if ("Value".equals(localName)) {
      state = STATE_VALUE;
    } else {
      state = -100;
    }
  }
}
