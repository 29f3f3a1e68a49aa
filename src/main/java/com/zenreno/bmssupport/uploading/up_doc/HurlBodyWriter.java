/*
 * BodyWriter that passes each write and flush straight to the OutputStream given at construction,
 * adding no buffering of its own.
 */
package com.zenreno.bmssupport.uploading.up_doc;

import java.io.IOException;
import java.io.OutputStream;

public class HurlBodyWriter extends BodyWriter {

    private OutputStream mOutputStream;


    public HurlBodyWriter(OutputStream outputStream) {
        mOutputStream = outputStream;
    }


    @Override
    public void write(byte[] bytes) throws IOException {
        mOutputStream.write(bytes);
    }


    @Override
    public void write(byte[] bytes, int len) throws IOException {
        mOutputStream.write(bytes, 0, len);
    }


    @Override
    public void flush() throws IOException {
        mOutputStream.flush();
    }

}
