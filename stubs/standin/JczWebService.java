// Stand-in for the checkpoint's upload web service (SOAP 1.1, .NET style, at /JCZServiceEx.asmx), on the JDK's
// com.sun.net.httpserver. It registers devices, so it is a licence server and always refuses: active answers
// with no company and every upload answers "-1" (not registered). It prints and records every call it gets.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Run: {@code java -cp target/classes standin.JczWebService PORT}; tests: {@code start(0)}, {@code port()}, {@code calls()}, {@code stop()}. */
public final class JczWebService {
    public static final String NAMESPACE = "HDTY.PDA.JCZ.WebService";
    private static final List<String> METHODS = Arrays.asList("active", "uploadCar", "uploadPerson", "uploadArticle",
            "uploadCheckCar", "uploadCheckPerson");

    /** One call the service got. */
    public static final class Call {
        public final String method;
        public final Map<String, String> params;
        public final String answer;

        Call(String method, Map<String, String> params, String answer) {
            this.method = method;
            this.params = params;
            this.answer = answer;
        }
    }

    private final HttpServer server;
    private final List<Call> calls = new ArrayList<>();

    private JczWebService(HttpServer server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:port; port 0 takes a free one. */
    public static JczWebService start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        JczWebService service = new JczWebService(server);
        server.createContext("/JCZServiceEx.asmx", service::handle);
        server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        JczWebService service = start(Integer.parseInt(args[0]));
        System.out.println("Listening on http://127.0.0.1:" + service.port() + "/JCZServiceEx.asmx");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element call = SoapSerializationEnvelope.firstChild(
                    SoapSerializationEnvelope.body(exchange.getRequestBody().readAllBytes()));
            String method = call.getLocalName();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (!METHODS.contains(method) || !NAMESPACE.equals(call.getNamespaceURI())
                    || !("\"" + NAMESPACE + "/" + method + "\"").equals(action)) {
                throw new IllegalArgumentException("unknown method " + method + ", SOAPAction " + action);
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (Element p = SoapSerializationEnvelope.firstChild(call); p != null; p = SoapSerializationEnvelope.next(p)) {
                params.put(p.getLocalName(), p.getTextContent());
            }
            String answer = "active".equals(method) ? "" : "-1";
            synchronized (this) {
                calls.add(new Call(method, params, answer));
            }
            System.out.println(method + " " + shorten(params.toString()) + " -> \"" + answer + "\"");
            body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + answer
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            System.out.println("fault: " + e.getMessage());
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + SoapSerializationEnvelope.escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + SoapSerializationEnvelope.ENV_NS + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String shorten(String text) {
        return text.length() > 300 ? text.substring(0, 300) + "...(" + text.length() + " chars)" : text;
    }
}
