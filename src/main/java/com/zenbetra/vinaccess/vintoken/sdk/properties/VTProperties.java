package com.zenbetra.vinaccess.vintoken.sdk.properties;

import java.util.Properties;

/**
 * Signed SDK configuration: the signature covers the plain text of its entries.
 */
public interface VTProperties {

    /**
     * <p>Firma del documento, en Base64.</p>
     */
    String getSignature();

    /**
     * <p>Entradas concatenadas como texto plano clave=valor, en el orden del documento.</p>
     */
    String toPlainText();

    /**
     * <p>Entradas como {@link Properties}.</p>
     */
    Properties toProperties();
}
