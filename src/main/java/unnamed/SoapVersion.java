package unnamed;

/**
 * SOAP versions.
 *
 */
public enum SoapVersion {
    /**
     * Default SOAP version
     */
    Default(0),
    /**
     * SOAP 1.1
     */
    Soap11(1),
    /**
     * SOAP 1.2
     */
    Soap12(2);

    SoapVersion(int value) {
    }
}
