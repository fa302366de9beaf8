// Stand-in for the kObjects class Base64: only the member this app calls (encode), handing on to java.util.Base64.
package org.kobjects.base64;

public final class Base64 {
    private Base64() {
    }

    /** Standard base64 (RFC 4648 alphabet, with padding, no line breaks). */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
