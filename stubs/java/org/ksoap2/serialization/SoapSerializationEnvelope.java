// Stand-in for kSOAP2 (org.ksoap2, not served by Maven Central): writes the SOAP request envelope
// around bodyOut and reads the response body into bodyIn (a SoapObject tree, or a SoapFault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {

    public static final int VER11 = 110;
    private static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;
    /** The response body: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    public Object bodyOut;
    /** Children of the request element stay in its namespace (unprefixed) instead of none. */
    public boolean dotNet;
    /** No xsi:type on the values written. */
    public boolean implicitTypes;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    private String envNamespace() {
        return version == VER11 ? ENV11 : ENV12;
    }

    public void write(XmlSerializer writer) throws IOException {
        String env = envNamespace();
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header").endTag(env, "Header");
        writer.startTag(env, "Body");
        SoapObject request = (SoapObject) bodyOut;
        String childNamespace;
        if (dotNet) {
            writer.setPrefix("", request.namespace);
            childNamespace = request.namespace;
        } else {
            writer.setPrefix("n0", request.namespace);
            childNamespace = "";
        }
        writer.startTag(request.namespace, request.name);
        if (addAdornments) {
            writer.attribute("", "id", "o0");
        }
        for (int i = 0; i < request.getPropertyCount(); i++) {
            writeElement(writer, childNamespace, request.names.get(i), request.values.get(i));
        }
        writer.endTag(request.namespace, request.name);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
        writer.startTag(namespace, name);
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                writeElement(writer, namespace, object.names.get(i), object.values.get(i));
            }
        } else if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            Hashtable properties = new Hashtable();
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, properties, info);
                writeElement(writer, namespace, info.name, object.getProperty(i));
            }
        } else {
            if (!implicitTypes) {
                writer.attribute(XSI, "type", "d:" + xsdType(value));
            }
            writer.text(value.toString());
        }
        writer.endTag(namespace, name);
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Boolean) {
            return "boolean";
        }
        return "string";
    }

    /** Reads a response positioned before the Envelope; the first element of the Body becomes bodyIn. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Any element named Body, in any namespace, starts the body, and nothing after it is
            // checked; kSOAP2 instead requires Envelope and Body in the version's envelope
            // namespace and throws otherwise.
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (bodyIn == null) {
                        // A fault is always read with the SOAP 1.1 child names faultcode and
                        // faultstring, so a SOAP 1.2 fault gives null code and string here,
                        // whereas kSOAP2 reads version 1.2 faults as SoapFault12.
                        bodyIn = "Fault".equals(parser.getName()) ? readFault(parser) : readElement(parser);
                    } else {
                        readElement(parser);
                    }
                }
                return;
            }
        }
    }

    private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject fault = (SoapObject) readElement(parser);
        return new SoapFault(childText(fault, "faultcode"), childText(fault, "faultstring"));
    }

    private static String childText(SoapObject object, String name) {
        return object != null && object.hasProperty(name) && object.getProperty(name) != null
                ? object.getProperty(name).toString() : null;
    }

    /** An element with child elements is a SoapObject, a text-only one a SoapPrimitive, a nil one null. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        // Only xsi:nil is read: xsi:type and href/id references are ignored, whereas kSOAP2 uses
        // them to type primitive values and to resolve multiRef elements.
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String childName = parser.getName();
                Object child = readElement(parser);
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                object.addProperty(childName, child);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        if (nil) {
            return null;
        }
        return object != null ? object : new SoapPrimitive(namespace, name, text.toString());
    }
}
