// Stand-in for the kSOAP2 class SoapFault: the exception thrown when the server answers with a SOAP fault.
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 fault sent back by the server. */
public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    /** Content of the faultcode element, e.g. "soap:Client". */
    public final String faultcode;
    /** Content of the faultstring element. */
    public final String faultstring;
    /** Text content of the detail element, or null when there was none. */
    public final String detail;

    public SoapFault(String faultcode, String faultstring, String detail) {
        super("SOAP fault " + faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.detail = detail;
    }
}
