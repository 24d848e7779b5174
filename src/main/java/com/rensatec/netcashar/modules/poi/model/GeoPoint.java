/*
 * Holds a latitude/longitude pair, either given directly or filled by SAX events. Text inside
 * Latitude and Longitude elements is accumulated and parsed to float when each element closes, and
 * hasCoordinates reports whether both were set.
 */
package com.rensatec.netcashar.modules.poi.model;

import xml.handler.LexicalXmlHandler;

import com.rensatec.netcashar.util.Tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Latitude/longitude pair, also parsed from Latitude and Longitude elements.
 * */
public class GeoPoint extends LexicalXmlHandler {
	/**
	 * -1 collects latitude text, -2 collects longitude text and -100 ignores text.
	 */
	private int parseState;	
	private String latitudeText, longitudeText;
	private boolean hasLatitude = false;
	private boolean hasLongitude = false;
	
	private float latitude = 0f;
	public float getLatitude() {
		return latitude;
	}

	private float longitude = 0f;
	public float getLongitude() {
		return longitude;
	}
	
	public boolean hasCoordinates() {
		return hasLatitude && hasLongitude;
	}
	
	@Override
	public void startDocument() {
		latitudeText = longitudeText = null;
		// Starting at -1 means text seen before any element is taken as latitude.
		parseState = -1;
		hasLatitude = false;
		hasLongitude = false;
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("Latitude".equals(localName)) {
			parseState = -1;
		} else if ("Longitude".equals(localName)) {
			parseState = -2;
		} else {
			parseState = -100;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String s = null;
		
		if (ch != null && start >= 0 && length > 0) {
			s = new String(ch, start, length);
		}		
		
		switch (parseState) {
		case -1:
			// SAX may split one text node over several characters calls, so the pieces are
			// concatenated.
			latitudeText = Tools.concat(latitudeText, s);
			break;
		case -2:
			longitudeText = Tools.concat(longitudeText, s);
			break;
		default:			
			break;
		}						
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if ("Latitude".equals(localName)) {
			latitude = Float.parseFloat(latitudeText);
			hasLatitude = true;
		} else if ("Longitude".equals(localName)) {
			longitude = Float.parseFloat(longitudeText);
			hasLongitude = true;
		}
		
		// Reset after every closing tag so whitespace between elements is not appended.
		parseState = -100;
	}
	
	/**
	 * Coordinates read 0 and hasCoordinates is false until parsing sets them.
	 */
	public GeoPoint() {
		latitude = longitude = 0f;
	}

	public GeoPoint(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		hasLatitude = true;
		hasLongitude = true;
	}
}
