// Stand-in for the kSOAP2 class SoapEnvelope: only the members this app calls (VER11 and the envelope body/header fields).
package org.ksoap2;

/** A SOAP envelope: what goes out (header, body) and what came back (body). Only SOAP 1.1 is supported. */
public class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;

    /** Outgoing header entries; only null (no header) is supported. */
    public Object headerOut;
    /** Outgoing body element. */
    public Object bodyOut;
    /** Incoming body element, set by the transport after a successful call. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("only SOAP 1.1 (VER11) is supported, got " + version);
        }
    }
}
