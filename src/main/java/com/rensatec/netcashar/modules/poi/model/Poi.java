/*
 * Represents one POI, filled from SAX events, from JSON through fromJson, or through populate, and
 * written back with toJson. During parsing, a state code routes IdPoi, Category, Latitude,
 * Longitude and Country text to its field. Each PoiAttribute subtree goes to its own
 * NameValueParser, whose name/value pair lands in the attributes table. getAddress and getSummary
 * derive strings from id, category and attributes and cache them; startDocument and populate clear
 * those caches. hashCode depends on poiId only.
 */
package com.rensatec.netcashar.modules.poi.model;

import android.text.TextUtils;

import xml.handler.LexicalXmlHandler;

import com.rensatec.netcashar.util.Tools;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Any POI
 * */
public class Poi extends LexicalXmlHandler implements Serializable {

    private String poiId, category, country;
    public String getPoiId() {
        return poiId;
    }

    private float latitude, longitude;
    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
	
	/**
	 * Set from a "distance" attribute in XML; it stays Float.MAX_VALUE after startDocument when no
	 * such attribute parses.
	 */
	private float distance;
	public float getDistance() {
		return distance;
	}
	
	/**
	 * Non-null only while a PoiAttribute subtree is open; being transient, it is never serialized.
	 */
	private transient NameValueParser attributeParser;
	/**
	 * -1 id, -2 category, -3 latitude, -4 longitude, -5 country, -100 ignore.
	 */
	private int parseState;	
	private String latitudeText, longitudeText;

    /**
     * Raw Hashtable of attribute name to String value; it is null on a fresh instance until
     * startDocument, populate or fromJson with attributes sets it.
     */
    private Hashtable attributes;
    public final static String ATTRIBUTE_ADDRESS_1 = "address1"; 
    public final static String ATTRIBUTE_ADDRESS_2 = "address2";

	/**
	 * Trimmed address1 and address2 joined by ", ", or either one alone, or null if both are
	 * blank; e.g. " Main 1 " and "" give "Main 1". The first non-null result is cached until the
	 * next parse or populate.
	 */
	public String getAddress() {
        if (addressCache == null) {
            String a1 = getAttribute(ATTRIBUTE_ADDRESS_1);
            a1 = (a1 != null && a1.trim().length() > 0 ? a1.trim() : null);

            String a2 = getAttribute(ATTRIBUTE_ADDRESS_2);
            a2 = (a2 != null && a2.trim().length() > 0 ? a2.trim() : null);

            if (a1 != null && a2 != null) {
                addressCache = a1 + ", " + a2;
            } else if (a1 != null) {
                addressCache = a1;
            } else if (a2 != null) {
                addressCache = a2;
            }
        }

		return addressCache;
	}

    /**
     * Missing string keys become "" through optString and missing numbers become 0. Distance goes
     * through optInt, so 12.7 becomes 12. Attributes stay null when the object has none.
     */
    public static Poi fromJson(JSONObject json) {
        Poi result = null;
        if (json != null) {
            result = new Poi();
            result.poiId = json.optString("id");
            result.category = json.optString("category");
            result.latitude = (float)json.optDouble("latitude", 0);
            result.longitude = (float)json.optDouble("longitude", 0);
            result.country = json.optString("country");
            result.distance = json.optInt("distance", 0);

            JSONObject atts = json.optJSONObject("attributes");
            if (atts != null) {
                result.attributes = new Hashtable();
                Iterator<String> iter = atts.keys();
                while (iter.hasNext()) {
                    String name = iter.next();
                    String value = atts.optString(name);
                    result.attributes.put(name, value);
                }
            }
        }
        return result;
    }

    /**
     * Plain Hashtable lookup; returns null when the name is absent.
     */
    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    public Hashtable getAttributes() {
        return attributes;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Keeps a reference to the given table and drops both caches so they are recomputed; distance
     * and country keep their previous values.
     */
    public void populate(String id, String category, Hashtable attributes, float latitude, float longitude) {
        this.poiId = id;
        this.category = category;
        this.attributes = attributes;
        this.latitude = latitude;
        this.longitude = longitude;
        addressCache = null;
        summaryCache = null;
    }

    private String addressCache;
    private String summaryCache;

	/**
	 * Only poiId feeds the hash: 31 plus its hash, or 31 when it is null.
	 */
	@Override
	public int hashCode() {
        String myId = poiId;
        return 31 + (myId != null ? myId.hashCode() : 0);
	}

    /** @return A string that allows to identify a Poi when compared with other Poi*/
    public String getSummary() {
        // With an id the key is "category|id", e.g. "atm|42". Without one it is
        // "category|address1|address2|", e.g. "atm|Main 1||" when address2 is missing. The key is
        // cached until the next parse or populate.
        if (summaryCache == null) {
            StringBuilder result = new StringBuilder();
            result.append(category != null ? category : "").append("|");

            if ( ! TextUtils.isEmpty(poiId)) {
                result.append(poiId);
            }else {
                String address = getAttribute(ATTRIBUTE_ADDRESS_1);
                result.append(address != null ? address : "").append("|");
                address = getAttribute(ATTRIBUTE_ADDRESS_2);
                result.append(address != null ? address : "").append("|");
            }
            summaryCache = result.toString();
        }

        return summaryCache;
    }

    @Override
	public void startDocument() {
        poiId = null;
        category = null;
        addressCache = null;
        summaryCache = null;
		attributeParser = null;
		latitudeText = null;
		// NaN marks a coordinate that was not parsed.
		latitude = Float.NaN;
		longitudeText = null;
		longitude = Float.NaN;
		distance = Float.MAX_VALUE;
		country = null;
		
		// The existing table is cleared in place, so a table handed in via populate or out via
		// getAttributes is emptied as well.
		if (attributes == null) {
			attributes = new Hashtable();
		}else {
			attributes.clear(); 
		}
		
		// Starting at -1 sends text seen before any element into poiId.
		parseState = -1;
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// While an attribute subtree is open, every nested element goes to its parser.
		if (attributeParser != null) {
			attributeParser.startElement(uri, localName, name, attributes);						
		} else if ("IdPoi".equals(localName)) {
			parseState = -1;
        } else if ("Category".equals(localName)) {
            parseState = -2;
		} else if ("Latitude".equals(localName)) {
				parseState = -3;
		} else if ("Longitude".equals(localName)) {
				parseState = -4;
		} else if ("Country".equals(localName)) {
				parseState = -5;
		} else if ("PoiAttribute".equals(localName)) {
			// The PoiAttribute start tag is forwarded so the new parser sees its own root element.
			attributeParser = new NameValueParser();
			attributeParser.startDocument();
			attributeParser.startElement(uri, localName, name, attributes);
			parseState = -100;
		} else { 
			parseState = -100;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (attributeParser != null) {
			attributeParser.characters(ch, start, length);						
		} else {		
			String s = null;
			
			if (ch != null && start >= 0 && length > 0) {
				s = new String(ch, start, length);
			}
			
			switch (parseState) {
			case -1:
				// Text may arrive in pieces, so each field is concatenated.
				poiId = Tools.concat(poiId, s);
				break;
            case -2:
                category = Tools.concat(category, s);
                break;
			case -3:
				latitudeText = Tools.concat(latitudeText, s);
				break;
			case -4:
				longitudeText = Tools.concat(longitudeText, s);
				break;
			case -5:
				country = Tools.concat(country, s);
				break;
			default:			
				break;
			}				
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (attributeParser != null) {				
			attributeParser.endElement(uri, localName, name);
			
			// A pair is kept only if both name and value are non-null. A "distance" name, in any
			// letter case, also sets distance: e.g. "350.5" gives 350.5 and "far" gives
			// Float.MAX_VALUE.
			if ("PoiAttribute".equals(localName)) {
				//add attribute and reset parser						
				NameValueParser parser = attributeParser;
				if (parser != null) {
					String attributeName = parser.getName();
					String attributeValue = parser.getValue();
					if (attributeName != null && attributeValue != null) {
						attributes.put(attributeName, attributeValue);
						
						if ("distance".equalsIgnoreCase(attributeName)) {
							try {
								distance = Float.parseFloat(attributeValue);
							}catch (NumberFormatException ex) {
								distance = Float.MAX_VALUE;
							}
						}
					}								
				}
				attributeParser = null;
			}						
			
		} else {
            if ("Latitude".equals(localName)) {
                // Missing text is skipped and only NumberFormatException is caught; the coordinate
                // then keeps the NaN set by startDocument.
                try {
                    if (latitudeText != null) {
                        latitude = Float.parseFloat(latitudeText);
                    }
                } catch (NumberFormatException ex) {
                    Tools.logError(this, ex);
                }
            } else if ("Longitude".equals(localName)) {
                try {
                    if (longitudeText != null) {
                        longitude = Float.parseFloat(longitudeText);
                    }
                } catch (NumberFormatException ex) {
                    Tools.logError(this, ex);
                }
            }
        }

		// Reset after every closing tag so whitespace between elements is ignored.
		parseState = -100;
	}

    /**
     * JSONObject.put drops keys whose value is null, such as an id, category or country never set,
     * so fromJson reads them back as "".
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("id", poiId);
            result.put("category", category);
            // A NaN coordinate cannot be written as JSON, so its key is left out.
            if (!Float.isNaN(latitude)) {
                result.put("latitude", latitude);
            }
            if (!Float.isNaN(longitude)) {
                result.put("longitude", longitude);
            }
            result.put("country", country);
            // Float.MAX_VALUE is finite, so a POI without a distance is still written.
            result.put("distance", distance);

            if (attributes != null) {
                JSONObject atts = new JSONObject();
                Enumeration e = attributes.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    Object value = attributes.get(key);
                    atts.put(key, value);
                }
                result.put("attributes", atts);
            }
        } catch (JSONException ex) {}
        // On a JSONException, the partly filled object is returned.
        return result;
    }
}
