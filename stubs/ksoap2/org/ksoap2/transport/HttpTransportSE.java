// Stand-in for ksoap2's HttpTransportSE: a real SOAP 1.1 POST of a .NET style request with string
// parameters; the text of the <MethodResult> element is put into the envelope. A SOAP fault
// throws SoapFault, an HTTP error an IOException.
// The app names several hosts for its one service; the system property "bmssupport.server"
// (default http://127.0.0.1:8089) replaces the scheme, host and port of every URL, so that
// every call reaches this machine's server stand-in (stubs/server).
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Builds the request XML by joining strings and reads the reply with regular expressions instead
 * of an XML parser. As a result, bodyIn ends up as a plain unescaped String. ksoap2 would store
 * the parsed body object there, and its getResponse would give a SoapPrimitive or SoapObject.
 */
public class HttpTransportSE {
    public static final String SERVER_PROPERTY = "bmssupport.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8089";

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        // The envelope's version and dotNet flag are both ignored here: the body always uses the
        // SOAP 1.1 namespace with unqualified parameter elements. ksoap2 follows both settings.
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (PropertyInfo p : request.getProperties()) {
            body.append('<').append(p.getName()).append('>')
                    .append(p.getValue() == null ? "" : escape(p.getValue().toString()))
                    .append("</").append(p.getName()).append('>');
        }
        body.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(target()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String reply = in == null ? "" : read(in);
        connection.disconnect();

        Matcher fault = Pattern.compile("<faultcode>(.*?)</faultcode>.*?<faultstring>(.*?)</faultstring>", Pattern.DOTALL).matcher(reply);
        if (fault.find()) {
            throw new SoapFault(unescape(fault.group(1)), unescape(fault.group(2)));
        }
        if (status >= 400) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        String tag = request.getName() + "Result";
        Matcher result = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(reply);
        if (result.find()) {
            envelope.bodyIn = unescape(result.group(1));
        } else if (reply.contains("<" + tag)) {
            envelope.bodyIn = "";
        } else {
            throw new IOException("No " + tag + " in the server's answer");
        }
    }

    /** The service URL with its scheme, host and port replaced by the configured server. */
    private String target() {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        return url.replaceFirst("^[a-zA-Z]+://[^/]+", server.replaceAll("/+$", ""));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
