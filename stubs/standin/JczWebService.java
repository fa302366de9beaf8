// Stand-in for the checkpoint upload web service (SOAP 1.1, .NET style, at /JCZServiceEx.asmx), built on the
// JDK's com.sun.net.httpserver. It registers devices, so it always refuses: active answers no company and
// every upload answers "-1" (not registered). It records and prints every call it gets.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: {@code java -cp CLASSES standin.JczWebService PORT} (listens on 127.0.0.1 only), or in tests:
 * <pre>
 *   JczWebService ws = JczWebService.start(0);   // any free port
 *   ... point the app at 127.0.0.1:ws.port() ...
 *   ws.calls();                                  // what it was asked
 *   ws.stop();
 * </pre>
 */
public final class JczWebService implements AutoCloseable {
    /** Path of the service. */
    public static final String PATH = "/JCZServiceEx.asmx";
    /** Namespace of the service's methods, parameters and answers. */
    public static final String NAMESPACE = "HDTY.PDA.JCZ.WebService";
    /** Answer of active: no company, i.e. the device is not registered. */
    public static final String ACTIVE_ANSWER = "";
    /** Answer of every upload: not registered. */
    public static final String UPLOAD_ANSWER = "-1";

    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENV12_NS = "http://www.w3.org/2003/05/soap-envelope";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    private static final int MAX_REQUEST_BYTES = 64 * 1024 * 1024;
    private static final int SHOW_CHARS = 120;

    /** The service's methods and their parameters. */
    private static final Map<String, List<String>> METHODS = new LinkedHashMap<>();

    static {
        METHODS.put("active", Arrays.asList("deviceId"));
        METHODS.put("uploadCar", Arrays.asList("companyId", "deviceId", "carJson"));
        METHODS.put("uploadPerson", Arrays.asList("companyId", "deviceId", "personJson"));
        METHODS.put("uploadArticle", Arrays.asList("companyId", "deviceId", "goodsJson"));
        METHODS.put("uploadCheckCar", Arrays.asList("companyId", "deviceId", "checkCarJson"));
        METHODS.put("uploadCheckPerson", Arrays.asList("companyId", "deviceId", "checkPersonJson"));
    }

    /** One SOAP request the service got. */
    public static final class Call {
        /** Local name of the body element, e.g. "uploadCar". */
        public final String method;
        /** Parameters in document order (elements in the service namespace); a nil parameter maps to null. */
        public final Map<String, String> params;
        /** The string answered, or null if the call was answered with a fault. */
        public final String answer;
        /** The fault string, or null if the call was answered normally. */
        public final String fault;

        Call(String method, Map<String, String> params, String answer, String fault) {
            this.method = method;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
            this.answer = answer;
            this.fault = fault;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(method).append('(');
            String sep = "";
            for (Map.Entry<String, String> p : params.entrySet()) {
                sb.append(sep).append(p.getKey()).append('=').append(show(p.getValue()));
                sep = ", ";
            }
            sb.append(')');
            return fault == null ? sb.append(" -> ").append(show(answer)).toString()
                    : sb.append(" -> fault: ").append(fault).toString();
        }
    }

    private final HttpServer server;
    private final List<Call> calls = new ArrayList<>();

    private JczWebService(HttpServer server) {
        this.server = server;
    }

    /** Starts the service on 127.0.0.1:{@code port}; port 0 picks a free port (see {@link #port()}). */
    public static JczWebService start(int port) throws IOException {
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("bad port " + port);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        JczWebService service = new JczWebService(server);
        server.createContext("/", service::handle);
        server.start();
        return service;
    }

    /** The port it listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The service URL, e.g. http://127.0.0.1:7025/JCZServiceEx.asmx */
    public String url() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    /** The calls got so far, oldest first (a copy). */
    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** Forgets the calls got so far. */
    public synchronized void clearCalls() {
        calls.clear();
    }

    /** Stops listening. */
    public void stop() {
        server.stop(0);
    }

    @Override
    public void close() {
        stop();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java standin.JczWebService PORT");
            System.exit(2);
        }
        int port;
        try {
            port = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            System.err.println("not a port: " + args[0]);
            System.exit(2);
            return;
        }
        JczWebService service = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            service.stop();
            System.out.println("JczWebService stopped");
        }));
        System.out.println("JczWebService listening on " + service.url()
                + " (refuses every device: active -> \"" + ACTIVE_ANSWER + "\", uploads -> \"" + UPLOAD_ANSWER + "\")");
        System.out.flush();
    }

    // ------------------------------------------------------------------ HTTP / SOAP handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!PATH.equalsIgnoreCase(path)) {
                log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404");
                sendText(ex, 404, "not found: " + path);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 405");
                ex.getResponseHeaders().set("Allow", "POST");
                sendText(ex, 405, "only SOAP 1.1 POST requests are served here");
                return;
            }
            byte[] body = readBody(ex.getRequestBody());
            if (body == null) {
                sendFault(ex, "soap:Client", "request larger than " + MAX_REQUEST_BYTES + " bytes");
                return;
            }
            answer(ex, body);
        } catch (RuntimeException e) {
            log("internal error: " + e);
            sendFault(ex, "soap:Server", "internal error: " + e);
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, byte[] body) throws IOException {
        Element envelope;
        try {
            envelope = newBuilder().parse(new InputSource(new ByteArrayInputStream(body))).getDocumentElement();
        } catch (Exception e) {
            sendFault(ex, "soap:Client", "request is not well-formed XML: " + e.getMessage());
            return;
        }
        if (ENV12_NS.equals(envelope.getNamespaceURI())) {
            sendFault(ex, "soap:VersionMismatch", "only SOAP 1.1 is served here");
            return;
        }
        if (!is(envelope, ENV_NS, "Envelope")) {
            sendFault(ex, "soap:Client", "request is not a SOAP 1.1 Envelope");
            return;
        }
        Element soapBody = null;
        for (Element e = firstChildElement(envelope); e != null; e = nextElement(e)) {
            if (is(e, ENV_NS, "Body")) {
                soapBody = e;
                break;
            }
        }
        Element call = soapBody == null ? null : firstChildElement(soapBody);
        if (call == null) {
            sendFault(ex, "soap:Client", "SOAP Body has no method element");
            return;
        }

        String method = localName(call);
        Map<String, String> params = new LinkedHashMap<>();
        for (Element p = firstChildElement(call); p != null; p = nextElement(p)) {
            // document/literal: parameters are in the service namespace, others are not this service's
            if (NAMESPACE.equals(p.getNamespaceURI()) && !params.containsKey(localName(p))) {
                params.put(localName(p), isNil(p) ? null : p.getTextContent());
            }
        }

        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        if (action != null && action.length() >= 2 && action.startsWith("\"") && action.endsWith("\"")) {
            action = action.substring(1, action.length() - 1);
        }
        String fault = null;
        if (action == null) {
            fault = "no SOAPAction header";
        } else if (!action.startsWith(NAMESPACE + "/") || !METHODS.containsKey(action.substring(NAMESPACE.length() + 1))) {
            fault = "Server did not recognize the value of HTTP Header SOAPAction: " + action + ".";
        } else if (!NAMESPACE.equals(call.getNamespaceURI()) || !action.equals(NAMESPACE + "/" + method)) {
            fault = "body element {" + call.getNamespaceURI() + "}" + method
                    + " does not match SOAPAction " + action;
        }
        if (fault != null) {
            record(new Call(method, params, null, fault));
            sendFault(ex, "soap:Client", fault);
            return;
        }

        String result = "active".equals(method) ? ACTIVE_ANSWER : UPLOAD_ANSWER;
        record(new Call(method, params, result, null));
        for (String expected : METHODS.get(method)) {
            if (!params.containsKey(expected)) {
                log("  (" + method + ": parameter " + expected + " missing, taken as null)");
            }
        }

        StringBuilder xml = new StringBuilder(400);
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV_NS)
                .append("\" xmlns:xsi=\"").append(XSI_NS)
                .append("\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>")
                .append('<').append(method).append("Response xmlns=\"").append(NAMESPACE).append("\">")
                .append('<').append(method).append("Result>");
        escape(xml, result);
        xml.append("</").append(method).append("Result>")
                .append("</").append(method).append("Response>")
                .append("</soap:Body></soap:Envelope>");
        send(ex, 200, "text/xml; charset=utf-8", xml.toString());
    }

    private void record(Call call) {
        synchronized (this) {
            calls.add(call);
        }
        log("call " + call);
    }

    private static void sendFault(HttpExchange ex, String code, String message) throws IOException {
        log("fault " + code + ": " + message);
        StringBuilder xml = new StringBuilder(400);
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV_NS).append("\"><soap:Body><soap:Fault>")
                .append("<faultcode>").append(code).append("</faultcode><faultstring>");
        escape(xml, message);
        xml.append("</faultstring><detail /></soap:Fault></soap:Body></soap:Envelope>");
        send(ex, 500, "text/xml; charset=utf-8", xml.toString());
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text + "\n");
    }

    private static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The whole body, or null if it is larger than MAX_REQUEST_BYTES. */
    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            if (buf.size() + n > MAX_REQUEST_BYTES) {
                return null;
            }
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    // ------------------------------------------------------------------ XML helpers

    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new ErrorHandler() {
            @Override
            public void warning(SAXParseException e) {
            }

            @Override
            public void error(SAXParseException e) throws SAXException {
                throw e;
            }

            @Override
            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        return builder;
    }

    private static boolean isNil(Element e) {
        String nil = e.getAttributeNS(XSI_NS, "nil");
        return "true".equals(nil) || "1".equals(nil);
    }

    private static boolean is(Element e, String ns, String local) {
        return ns.equals(e.getNamespaceURI()) && local.equals(localName(e));
    }

    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    private static Element firstChildElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }

    private static Element nextElement(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }

    /** XML character data; characters XML cannot carry become U+FFFD. */
    private static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    sb.append(c < 0x20 && c != '\n' && c != '\t' ? '\uFFFD' : c);
            }
        }
    }

    // ------------------------------------------------------------------ printing

    private static void log(String line) {
        System.out.println("[JczWebService] " + line);
        System.out.flush();
    }

    /** A value for printing: quoted, on one line, long values shortened. */
    private static String show(String value) {
        if (value == null) {
            return "null";
        }
        String v = value.length() > SHOW_CHARS ? value.substring(0, SHOW_CHARS) : value;
        v = v.replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
        return "\"" + v + "\"" + (value.length() > SHOW_CHARS
                ? "...(" + value.length() + " chars)" : "");
    }
}
