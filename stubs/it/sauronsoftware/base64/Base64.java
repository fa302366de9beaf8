// Stand-in for the sauronsoftware class Base64: only the byte[] members this app calls (encode, decode), handing on to java.util.Base64.
package it.sauronsoftware.base64;

public final class Base64 {
    private Base64() {
    }

    /** Standard base64 (RFC 4648 alphabet, with padding, no line breaks), as ASCII bytes. */
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    /**
     * Decodes standard base64 given as ASCII bytes. Line breaks and other white space are skipped;
     * any other character outside the base64 alphabet is an error (IllegalArgumentException).
     */
    public static byte[] decode(byte[] data) {
        byte[] compact = new byte[data.length];
        int n = 0;
        for (byte b : data) {
            if (b != ' ' && b != '\t' && b != '\r' && b != '\n' && b != '\f') {
                compact[n++] = b;
            }
        }
        if (n != compact.length) {
            byte[] shorter = new byte[n];
            System.arraycopy(compact, 0, shorter, 0, n);
            compact = shorter;
        }
        return java.util.Base64.getDecoder().decode(compact);
    }
}
