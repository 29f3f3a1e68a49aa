package com.zenreno.bmssupport.uploading;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a readable absolute path for a picked Uri, never null.
 */
public class FileUtils {

    /**
     * file: Uris give their own path. Anything else is copied into the cache directory under its
     * display name, and that copy's path is returned.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri != null && (uri.getScheme() == null
                || ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
                && uri.getPath() != null) {
            return uri.getPath();
        }
        String name = null;
        if (uri != null) {
            name = FilePath.getDisplayName(context, uri);
            if (name == null) {
                name = uri.getLastPathSegment();
            }
        }
        if (name == null || name.trim().isEmpty()) {
            name = "attachment";
        }
        // Only the last segment, so a name cannot point outside the cache directory.
        name = new File(name).getName();
        File file = new File(context.getCacheDir(), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (uri != null) {
                in = context.getContentResolver().openInputStream(uri);
            }
            if (in != null) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
        return file.getAbsolutePath();
    }
}
