package com.zenreno.bmssupport.uploading.up_doc;

import java.io.IOException;

/**
 * Writes a request body; HurlBodyWriter forwards to a connection's output stream.
 */
public abstract class BodyWriter {

    public BodyWriter() {
    }

    public abstract void write(byte[] bytes) throws IOException;

    /**
     * Writes bytes[0..len).
     */
    public abstract void write(byte[] bytes, int len) throws IOException;

    public abstract void flush() throws IOException;
}
