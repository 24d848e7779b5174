/*
 * Base SAX handler for closest-POI replies: it holds the InfoParser parsed from a Result element
 * and declares the request form-body type.
 */
package com.rensatec.netcashar.modules.poi.model;

import app.crypto.HttpClient;
import app.crypto.XmlContentHandler;

public class ClosestPoisResponse extends XmlContentHandler {

    public static class PoiException extends HttpClient.FormBody {
        public PoiException(String b) {
            super(b);
        }
    }

    protected InfoParser result;

    public InfoParser getResult() {
        return result;
    }
}
