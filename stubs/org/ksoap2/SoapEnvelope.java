// Stand-in for the kSOAP2 class SoapEnvelope: only the members this app calls (VER11 and the body and header fields).
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    /** Outgoing header (the app sends none). */
    public Object headerOut;
    /** Outgoing body element. */
    public Object bodyOut;
    /** Body element of the answer, set by the transport. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
