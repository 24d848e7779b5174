/*
 * Reads an XML resource of property entries into this list and keeps any text outside those
 * entries as a signature. The constructor stores the Context and runs a single pull-parser pass
 * that builds PropertyEntry objects. Afterwards the entries can be read back as concatenated
 * "key=value" text or as a java.util.Properties object. Any parsing or resource failure becomes an
 * InitializationException with code 1001.
 */
package com.zenbetra.vinaccess.vintoken.sdk.properties;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;

/**
 * The list elements are the PropertyEntry objects added by loadProperties, and the converters
 * below cast them back to that type.
 */
public class AndroidVTProperties extends ArrayList implements VTProperties {

    // ----------------------------------------------------------------------
    // STATIC MEMBERS
    // ----------------------------------------------------------------------

    /** Constante SIGNATURE_TAG */
    private static final String SIGNATURE_TAG = "signature";

    /** Constante PROPERTY_TAG */
    private static final String PROPERTY_TAG = "property";

    /** Constante KEY_ATTRIBUTE */
    private static final String KEY_ATTRIBUTE = "key";

    /** Log. */
    private static final Logger LOG = LoggerFactory.getLogger(AndroidVTProperties.class);

    /** Constante SERIAL */
    private static final long serialVersionUID = 7203616471273734582L;

    // ----------------------------------------------------------------------
    // ATTRIBUTES
    // ----------------------------------------------------------------------

    /** Firma aplicada al documento. */
    String signature;

    /** Recurso que almacena el fichero de propiedades. */
    int resId;

    /** Interfaz con informacion del sistema. */
    Context context;

    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------

    /**
     * <p>Constructor de clase.</p>
     *
     * @param resX
     */
    public AndroidVTProperties(int resX, Context contextX) throws InitializationException {
        super();

        // The context must be set before loadProperties runs, because the parser is obtained
        // through its resources.
        context   = contextX;
        // The signature stays null if the document has no text outside property entries.
        signature = null;

        this.loadProperties(resX);
    }

    // ----------------------------------------------------------------------
    // PRIVATE METHODS
    // ----------------------------------------------------------------------

    /**
     * <p>Realiza el proceso de lectura y de almacenamiento de los datos.</p>
     * <p>Todo texto fuera de una entrada de propiedad se toma como firma.</p>
     */
    private void loadProperties(int resX) throws InitializationException {
        LOG.info("Iniciando proceso de lectura del fichero de Propiedades");

        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resX);

            int eventType              = parser.getEventType();
            boolean bIsInPropertyEntry = false;
            // This starting entry keeps pEntry non-null, and a new one replaces it at each
            // property start tag.
            PropertyEntry pEntry       = new PropertyEntry();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String sName = parser.getName();

                    if (sName.equals(PROPERTY_TAG)) {
                        bIsInPropertyEntry = true;

                        pEntry = new PropertyEntry();
                        // With a null namespace, the key is looked up by its plain attribute name.
                        pEntry.setKey(parser.getAttributeValue(null, KEY_ATTRIBUTE));
                    } else if (sName.equals(SIGNATURE_TAG)) {
                        bIsInPropertyEntry = false;
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    // Each text event inside a property sets the current entry's value and appends
                    // that entry to the list.
                    if (bIsInPropertyEntry) {
                        pEntry.setValue(parser.getText());

                        add(pEntry);
                    } else {
                        // Each text event outside a property overwrites the signature, so the last
                        // such text is kept.
                        signature = parser.getText();
                    }
                } else if (eventType == XmlPullParser.END_TAG && PROPERTY_TAG.equals(parser.getName())) {
                    // Clearing the flag here sends any text that follows a closing property tag to
                    // the signature.
                    bIsInPropertyEntry = false;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            // Every exception raised while reading, including resource lookup failures, is wrapped
            // with code 1001 and its cause.
            throw new InitializationException(VTRC.CODE_1001, e);
        } finally {
            if (parser != null) {
                // The parser is closed on both success and failure.
                parser.close();
            }
        }
    }
    
    // ----------------------------------------------------------------------
    // INHERITED METHODS
    // ----------------------------------------------------------------------

    /**
     * <p>Getter del atributo signature.</p>
     *
     * @return firma del documento
     * @see VTProperties
     */
    @Override
    public String getSignature() {
        return signature;
    }

    /**
     * <p>Devuelve las entradas concatenadas como texto plano.</p>
     *
     * @return texto con las entradas clave=valor
     * @see VTProperties
     */
    @Override
    public String toPlainText() {
        String sRes = "";

        Iterator<PropertyEntry> iter = iterator();

        PropertyEntry pEntry;
        
        while (iter.hasNext()) {
            pEntry = iter.next();

            // Entries are joined with no separator between them, so entries a=1 and b=2 give
            // "a=1b=2".
            sRes += pEntry.toString();
        }

        return sRes;
    }

    /**
     * <p>Convierte las entradas a {@link Properties}.</p>
     *
     * @return propiedades
     * @see VTProperties
     */
    @Override
    public Properties toProperties() {
        Properties posRes = new Properties();

        PropertyEntry pEntry;

        for (int iIndex = 0; iIndex < size(); iIndex++) {
            pEntry = (PropertyEntry) get(iIndex);

            // If two entries share a key, the later entry's value replaces the earlier one.
            posRes.setProperty(pEntry.getKey(), pEntry.getValue());
        }

        return posRes;
    }
}
