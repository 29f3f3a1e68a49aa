/*
 * Logger delegate that sends error, debug and info messages to Android's Log under one fixed tag,
 * prefixing each message with the given class name and a dash.
 */
package com.zenreno.bmssupport.uploading.up_doc;

import android.util.Log;

public class DefaultLoggerDelegate implements Logger.LoggerDelegate {
    private static final String TAG = "UploadService";

    public void error(String aClass, String message) {
        Log.e(TAG, aClass + " - " + message);
    }

    public void error(String aClass, String message, Throwable e) {
        // Passing the throwable lets Log record its stack trace.
        Log.e(TAG, aClass + " - " + message, e);
    }

    public void debug(String aClass, String message) {
        Log.d(TAG, aClass + " - " + message);
    }

    public void info(String aClass, String message) {
        Log.i(TAG, aClass + " - " + message);
    }
}
