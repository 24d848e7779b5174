package com.zenbetra.vinaccess.vintoken.sdk.properties;

public class PropertyEntry {

    // ----------------------------------------------------------------------
    // ATTRIBUTES
    // ----------------------------------------------------------------------
    
    /** Key */                
    private String key;
            
    /** Value */              
    private String value;
    
    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------
    
    /** 
     * <p>Constructor for PropertyEntry.</p>
     */
    public PropertyEntry() {
        super();
        
        key     = null;
        value   = null;
    }
    
    /** 
     * <p>Constructor for PropertyEntry.</p>
     *
     * @param keyX {@link #key}
     * @param valueX {@link #value}
     */
    public PropertyEntry(String keyX, String valueX) {
        super();
        
        key     = keyX;
        value   = valueX;
    }
    
    // ----------------------------------------------------------------------
    // GETTERS AND SETTERS
    // ----------------------------------------------------------------------
                   
    /**
     * <p>Getter del atributo key.</p>
     * 
     * @return {@link #key}
     */
    public String getKey() {
        return key;
    }

    /**
     * <p>Setter del atributo key.</p>
     *
     * @param {@link #key}
     */
    public void setKey(String keyX) {
        key = keyX;
    }

    /**
     * <p>Getter del atributo value.</p>
     * 
     * @return {@link #value}
     */
    public String getValue() {
        return value;
    }

    /**
     * <p>Setter del atributo value.</p>
     *
     * @param {@link #value}
     */
    public void setValue(String valueX) {
        value = valueX;
    }

    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    
    /**
     * <p>Comparador de la entidad de Pares de Atributo + Valor.</p>
     * 
     * @param {@link PropertyEntry}
     * 
     * @return true/false
     */
    public boolean matches(PropertyEntry poEntry) {
        return key.equals(poEntry.key) && value.equals(poEntry.value);
    }
    
    /**
     * <p>Comparador de cadena con el atributo Atributo.</p>
     * 
     * @param {@link String}
     * 
     * @return true/false
     */
    public boolean keyEquals(String poKey) {
        return key.equals(poKey);
    }

    /**
     * <p>Método de conversión de la entidad a cadena.</p>
     * 
     * @return cadena clave=valor
     */
    @Override
    public String toString() {
        return key + "=" + value;
    }
}
