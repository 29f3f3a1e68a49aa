/*
 * Builds and sends a multipart/form-data POST. The builder methods collect text parameters and
 * files in call order. startUpload runs upload on its own thread and tries again up to maxRetries
 * extra times until a 2xx status arrives. upload writes every parameter part, then every file part
 * streamed from disk through a HurlBodyWriter, then the closing boundary. It reads back the
 * status, body and first value of each header into a ServerResponse. The response is not handed
 * back to the caller; only Logger records each attempt's outcome.
 */
package com.zenreno.bmssupport.uploading.up_doc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data POST of text parameters and files, sent on a background thread.
 */
public class MultipartUploadRequest {

    private static final String TAG = "MultipartUploadRequest";

    private final Context context;
    private final String uploadId;
    private final URL url;
    private final List<NameValue> parameters = new ArrayList<>();
    /**
     * name = form field name, value = file path
     */
    private final List<NameValue> files = new ArrayList<>();
    private UploadNotificationConfig notificationConfig;
    private int maxRetries = 0;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) throws MalformedURLException {
        // Keeps the application context so the request does not hold an activity. context itself
        // is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A null or empty id gets a random UUID. The same id is returned by startUpload and names
        // the upload thread.
        this.uploadId = (uploadId == null || uploadId.isEmpty()) ? UUID.randomUUID().toString() : uploadId;
        this.url = new URL(serverUrl);
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) {
        // Files are kept in call order, and a parameter name may repeat; each entry becomes its
        // own part. The path is read only when upload runs.
        files.add(new NameValue(parameterName, path));
        return this;
    }

    public MultipartUploadRequest addParameter(String paramName, String paramValue) {
        parameters.add(new NameValue(paramName, paramValue));
        return this;
    }

    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        this.notificationConfig = config;
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        // Negative values are clamped to 0, so at least one attempt is always made.
        this.maxRetries = Math.max(0, maxRetries);
        return this;
    }

    /**
     * Starts the upload on a new thread and returns its id at once.
     */
    public String startUpload() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // attempt runs from 0 to maxRetries inclusive. For example, maxRetries 2 gives
                // attempts 0, 1 and 2, which is three tries at most.
                for (int attempt = 0; attempt <= maxRetries; attempt++) {
                    try {
                        ServerResponse response = upload();
                        Logger.info(TAG, uploadId + " completed with HTTP " + response.getHttpCode());
                        // Any 2xx status ends the thread. A non-2xx response is logged and tried
                        // again just like an exception, and after the last attempt the thread
                        // simply ends.
                        if (response.getHttpCode() / 100 == 2) {
                            return;
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, uploadId + " attempt " + (attempt + 1) + " failed", e);
                    }
                }
            }
        }, "upload-" + uploadId);
        thread.start();
        return uploadId;
    }

    private ServerResponse upload() throws IOException {
        // The boundary is built from the current time in milliseconds. Each part opens with two
        // dashes and the boundary, and the body ends with the same text plus two trailing dashes.
        String boundary = "-------" + System.currentTimeMillis();
        byte[] lineEnd = "\r\n".getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // Chunked streaming with the default chunk size, so the body length need not be known
            // in advance and the connection does not buffer whole files.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream outputStream = connection.getOutputStream();
            BodyWriter writer = new HurlBodyWriter(outputStream);
            for (NameValue parameter : parameters) {
                writer.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + parameter.getName() + "\"\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                // A null value is sent as an empty part rather than the text "null".
                writer.write((parameter.getValue() == null ? "" : parameter.getValue()).getBytes(StandardCharsets.UTF_8));
                writer.write(lineEnd);
            }
            for (NameValue file : files) {
                // Only the file's last path segment goes into filename. A missing file makes
                // FileInputStream throw, which fails this attempt.
                File f = new File(file.getValue());
                writer.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + file.getName()
                        + "\"; filename=\"" + f.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                // The file is streamed in 4096-byte reads, and the finally block closes it even
                // when a write to the connection fails.
                InputStream in = new FileInputStream(f);
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        writer.write(buffer, len);
                    }
                } finally {
                    in.close();
                }
                writer.write(lineEnd);
            }
            writer.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            writer.flush();
            // The body must be complete and the output stream closed before getResponseCode, which
            // then waits for the server's reply.
            outputStream.close();

            int code = connection.getResponseCode();
            // A 2xx status reads the normal stream. Any other status, e.g. 500, reads
            // getErrorStream, which can be null, hence the null check below.
            InputStream responseStream = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = new byte[0];
            if (responseStream != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = responseStream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                responseStream.close();
                body = bytes.toByteArray();
            }
            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection keys its status line with a null key, so the null check leaves
                // it out. For a repeated header, only its first value is kept.
                if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new ServerResponse(code, body, headers);
        } finally {
            // disconnect runs even when writing the body or reading the reply throws.
            connection.disconnect();
        }
    }
}
