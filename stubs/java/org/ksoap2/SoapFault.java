// Stand-in for kSOAP2 (org.ksoap2, not served by Maven Central): a SOAP Fault read from a response
// body; the envelope keeps it as bodyIn.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
