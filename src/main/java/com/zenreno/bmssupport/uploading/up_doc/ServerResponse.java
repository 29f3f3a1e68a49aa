/*
 * Holds an upload's HTTP status, raw body bytes and headers. A null body or null headers are
 * replaced by empty ones, so the getters never return null.
 */
package com.zenreno.bmssupport.uploading.up_doc;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * The server's answer to an upload: status code, body bytes and headers.
 */
public class ServerResponse {

    private final int code;
    private final byte[] body;
    private final LinkedHashMap<String, String> headers;

    public ServerResponse(int code, byte[] body, LinkedHashMap<String, String> headers) {
        this.code = code;
        this.body = body == null ? new byte[0] : body;
        this.headers = headers == null ? new LinkedHashMap<String, String>() : headers;
    }

    public int getHttpCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }

    public String getBodyAsString() {
        // Decodes the body as UTF-8, whatever charset the response headers name.
        return new String(body, StandardCharsets.UTF_8);
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }
}
