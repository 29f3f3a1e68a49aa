/*
 * Abstraction for one HTTP request: setHeaders and setTotalBodyBytes return the connection for
 * chaining, and getResponse takes a delegate that writes the body through a BodyWriter.
 */
package com.zenreno.bmssupport.uploading.up_doc;

import java.io.IOException;
import java.util.List;

public interface HttpConnection {

    interface RequestBodyDelegate {

        void onBodyReady(BodyWriter bodyWriter) throws IOException;
    }


    HttpConnection setHeaders(List<NameValue> headers) throws IOException;


    HttpConnection setTotalBodyBytes(long length, boolean isChunked);


    ServerResponse getResponse(RequestBodyDelegate delegate) throws IOException;


    void close();
}
