// Stand-in for the app's SOAP server (SupportApp.asmx, SOAP 1.1, namespace http://tempuri.org/): the HTTP and SOAP plumbing.
package supportserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small working replacement of the app's web service. POST a SOAP 1.1 envelope to any path ending in
 * /SupportApp.asmx; attachments are served back at GET /files/&lt;id&gt;/&lt;FileName&gt;. Each instance has its own
 * state, freshly loaded from seed.json.
 */
public final class SupportServer {

    /**
     * Runs a loopback HTTP server with one handler that routes by path and verb. A GET or HEAD
     * under /files/ answers with a stored attachment's bytes and content type. A POST to the
     * endpoint is parsed so that the first element in soap:Body gives the method name and its
     * child elements give the string parameters. These go to SupportService.call together with a
     * base URL built from the Host header, and the string result is wrapped in a
     * MethodResponse/MethodResult pair, the element HttpTransportSE's regex looks for. A request
     * that cannot be parsed, or a ClientFault, becomes an HTTP 500 soap:Client fault. Any other
     * exception becomes a soap:Server fault. Other paths get 404, and verbs other than GET or POST
     * on the endpoint get 405.
     */
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENVELOPE_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>";
    private static final String ENVELOPE_END = "</soap:Body></soap:Envelope>";

    private final HttpServer http;
    private final ExecutorService executor;
    private final SupportService service;

    private SupportServer(HttpServer http, ExecutorService executor, SupportService service) {
        this.http = http;
        this.executor = executor;
        this.service = service;
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static SupportServer start(int port) throws IOException {
        SupportService service = new SupportService();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "support-server");
            t.setDaemon(true);
            return t;
        });
        SupportServer server = new SupportServer(http, executor, service);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** "http://127.0.0.1:&lt;port&gt;"; the SOAP endpoint is baseUrl() + "/SupportApp.asmx". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last OTP "texted" to that mobile number, or null if none. */
    public String lastOtp(String mobileNo) {
        return service.lastOtp(mobileNo);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && !args[0].isBlank() ? Integer.parseInt(args[0].trim()) : 8089;
        SupportServer server = start(port);
        System.out.println(server.baseUrl());
        System.out.println("SupportApp.asmx stand-in running: SOAP endpoint " + server.baseUrl() + "/SupportApp.asmx (Ctrl+C to stop)");
        Thread.currentThread().join();
    }

    // ---- HTTP ---------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            if (path.startsWith("/files/") && (verb.equals("GET") || verb.equals("HEAD"))) {
                serveFile(ex, path, verb.equals("HEAD"));
            } else if (path.toLowerCase(Locale.ROOT).endsWith("/supportapp.asmx")) {
                if (verb.equals("POST")) soap(ex);
                else if (verb.equals("GET")) send(ex, 200, "text/html; charset=utf-8", helpPage().getBytes(StandardCharsets.UTF_8));
                else send(ex, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private void serveFile(HttpExchange ex, String path, boolean headOnly) throws IOException {
        String[] parts = path.split("/");   // "", "files", id, name
        SupportService.StoredFile f = parts.length >= 3 ? service.file(parts[2]) : null;
        if (f == null) {
            send(ex, 404, "text/plain; charset=utf-8", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType(f.name));
        ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + f.name.replace("\"", "") + "\"");
        ex.sendResponseHeaders(200, headOnly ? -1 : (f.bytes.length == 0 ? -1 : f.bytes.length));
        if (!headOnly) try (OutputStream out = ex.getResponseBody()) { out.write(f.bytes); }
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        String ext = lower.substring(lower.lastIndexOf('.') + 1);
        switch (ext) {
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "txt": return "text/plain";
            case "csv": return "text/csv";
            case "webp": return "image/webp";
            default:
                String guessed = URLConnection.guessContentTypeFromName(lower);
                return guessed != null ? guessed : "application/octet-stream";
        }
    }

    /** The address the caller used to reach us (so file URLs work through a forwarded port too). */
    private String requestBase(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isBlank() ? baseUrl() : "http://" + host.trim();
    }

    // ---- SOAP ---------------------------------------------------------------------------------------

    private void soap(HttpExchange ex) throws IOException {
        byte[] request = ex.getRequestBody().readAllBytes();
        String method;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            Element call = parseCall(request);
            method = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
        } catch (Exception e) {
            fault(ex, "soap:Client", "Bad SOAP request: " + e.getMessage());
            return;
        }
        String result;
        try {
            result = service.call(method, params, requestBase(ex));
        } catch (SupportService.ClientFault e) {
            System.out.println("[soap] " + method + " -> fault: " + e.getMessage());
            fault(ex, "soap:Client", e.getMessage());
            return;
        } catch (Exception e) {
            System.out.println("[soap] " + method + " -> fault: " + e);
            fault(ex, "soap:Server", "Server was unable to process request. ---> " + e);
            return;
        }
        System.out.println("[soap] " + method + " -> " + (result.length() > 160 ? result.substring(0, 160) + "..." : result));
        String xml = ENVELOPE_START + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + escape(result) + "</" + method + "Result></" + method + "Response>" + ENVELOPE_END;
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The first element inside soap:Body, i.e. &lt;MethodName xmlns="http://tempuri.org/"&gt;. */
    private static Element parseCall(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
        if (!"Envelope".equals(envelope.getLocalName()) || !SOAP_NS.equals(envelope.getNamespaceURI()))
            throw new IllegalArgumentException("not a SOAP 1.1 Envelope");
        for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Body".equals(n.getLocalName())) {
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element) return (Element) c;
                throw new IllegalArgumentException("empty soap:Body");
            }
        }
        throw new IllegalArgumentException("no soap:Body");
    }

    private static void fault(HttpExchange ex, String code, String message) throws IOException {
        String xml = ENVELOPE_START + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
                + "</faultstring><detail /></soap:Fault>" + ENVELOPE_END;
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static String helpPage() {
        StringBuilder b = new StringBuilder("<html><body><h1>SupportApp (stand-in)</h1><p>SOAP 1.1, namespace http://tempuri.org/. Operations:</p><ul>");
        SupportService.METHODS.forEach((m, p) -> b.append("<li>").append(m).append('(').append(String.join(", ", p)).append(")</li>"));
        return b.append("</ul></body></html>").toString();
    }
}
