/*
 * Builds a list of Poi objects from SAX events, creating a Poi at each Poi start tag and
 * forwarding every event inside it to that Poi. A finished Poi is kept only if its summary is new,
 * tracked in a parallel id vector, which merge also uses when adding another parser's POIs.
 * Sorting orders POIs by their numeric distance attribute.
 */
package com.rensatec.netcashar.modules.poi.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import xml.handler.LexicalXmlHandler;

public class PoiListParser extends LexicalXmlHandler {
  /**
   * pois and poiIds grow together, one summary per kept POI; contains on the id vector is a linear
   * scan.
   */
  protected Vector<Poi> pois = new Vector<Poi>();
  protected Vector<String> poiIds = new Vector<String>();
  private Poi currentPoi;
  /**
   * Counts every Poi element parsed, duplicates included, so it can exceed the size of pois.
   */
  private int count;

  public PoiListParser() {
    super();
    this.count = 0;
  }

  public Vector<Poi> getPois() {
    return pois;
  }

  /**
   * POIs whose distance is missing or unparsable sort after those with a number, and two such POIs
   * compare equal. Example: "1.5" against a null distance returns -1, placing the first one
   * earlier; catching Throwable also covers the NullPointerException that parseDouble throws on
   * null.
   */
  private class DistanceComparator implements Comparator<Poi> {

    @Override
    public int compare(Poi lhs, Poi rhs) {
      double d1;
      double d2;
      String ds1 = lhs.getAttribute("distance");
      String ds2 = rhs.getAttribute("distance");
      try {
        d1 = Double.parseDouble(ds1);
      } catch (Throwable ex) {
        try {
          d2 = Double.parseDouble(ds2);
          return 1;
        } catch (Throwable e) {
          return 0;
        }
      }

      try {
        d2 = Double.parseDouble(ds2);
      } catch (Throwable ex) {
        return -1;
      }

      return Double.compare(d1, d2);
    }

  }

  /*
   * 
   * MISC PROCESS
   */

  public int getCount() {
    return count;
  }

  public void sortByDistance() {
    Collections.sort(pois, new DistanceComparator());
  }

  /*
   * MISC
   */

  public void merge(PoiListParser otherList) {
    if (otherList != null) {
      Vector<Poi> pois = otherList.getPois();
      if (pois != null) {
        if (this.pois == null) {
          this.pois = new Vector<Poi>();
        }

        String selt;
        for (Poi poi : pois) {
          selt = poi.getSummary();
          if (!poiIds.contains(selt)) {
            poiIds.addElement(selt);
            this.pois.addElement(poi);
          }
        }
      }

      sortByDistance();
    }
  }

  public void clear() {
    pois.removeAllElements();
    poiIds.removeAllElements();
    currentPoi = null;
    count = 0;
  }

  /*
   * PARSER
   */

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    if (currentPoi != null) {
      currentPoi.characters(ch, start, length);
    }
  }

  @Override
  public void startDocument() {
    // A new document drops everything from earlier parses or merges.
    clear();
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {
    if (currentPoi != null) {
      // The closing Poi tag reaches the Poi itself before endDocument finalizes it and its summary
      // is read.
      currentPoi.endElement(namespaceURI, localName, qName);

      if ("Poi".equals(localName)) {
        currentPoi.endDocument();
        String poiId = currentPoi.getSummary();

        if (!poiIds.contains(poiId)) {
          poiIds.addElement(poiId);
          pois.addElement(currentPoi);
        }

        ++count;
        currentPoi = null;
      }
    }
  }

  @Override
  public void startElement(String namespaceURI, String localName,
      String qName, Attributes atts) throws SAXException {
    if (currentPoi != null) {
      currentPoi.startElement(namespaceURI, localName, qName, atts);
    } else {
      // Elements outside a Poi are ignored; the Poi start tag is forwarded to the new Poi as well.
      if ("Poi".equals(localName)) {
        currentPoi = new Poi();
        currentPoi.startDocument();
        currentPoi.startElement(namespaceURI, localName, qName, atts);
      }
    }
  }
}
