/*
 * Factory that opens an HttpConnection for a URL and HTTP method.
 */
package com.zenreno.bmssupport.uploading.up_doc;

import java.io.IOException;

public interface HttpStack {

    HttpConnection createNewConnection(String urlString, String method)
            throws IOException;
}
