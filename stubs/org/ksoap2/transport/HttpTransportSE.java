// Stand-in for the kSOAP2 class HttpTransportSE: only the members this app calls (constructor, call),
// posting the envelope with java.net.HttpURLConnection.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Sends SOAP 1.1 requests by HTTP POST to one URL. */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    /**
     * @param url     the service endpoint
     * @param timeout connect and read timeout in milliseconds (0 = none)
     */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Posts {@code envelope.bodyOut} and stores the answer's body element in {@code envelope.bodyIn}.
     *
     * @throws SoapFault   if the server answers with a SOAP fault
     * @throws IOException on connection problems, HTTP errors and unreadable answers
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequestData();
        envelope.bodyIn = null;

        URLConnection plain = new URL(url).openConnection();
        if (!(plain instanceof HttpURLConnection)) {
            throw new IOException("not an http(s) URL: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) plain;
        int status;
        String statusText;
        byte[] response;
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setRequestProperty("Accept", "text/xml");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }
            status = conn.getResponseCode();
            statusText = conn.getResponseMessage();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response = readAll(in);
        } finally {
            conn.disconnect();
        }

        if (status >= 200 && status < 300) {
            if (response.length == 0) {
                throw new IOException("HTTP " + status + " with an empty answer from " + url);
            }
            envelope.parseResponse(response); // throws SoapFault for a fault answer
            return;
        }
        SoapFault fault = response.length > 0 ? SoapSerializationEnvelope.readFault(response) : null;
        if (fault != null) {
            throw fault;
        }
        throw new IOException("HTTP " + status + (statusText != null ? " " + statusText : "") + " from " + url);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }
}
