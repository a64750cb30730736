package de.cyreno.android.libs.clientbackend.shiny.helper.api;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

/**
 * Packs large API parameter values.
 */
public final class ApiGzipHelper {

    private ApiGzipHelper() {

    }

    /**
     * Gzips the UTF-8 bytes of the string and returns them Base64 encoded on one line (NO_WRAP).
     */
    public static String gzipString(String string) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(string.getBytes(Charset.forName("UTF-8")));
            gzip.close();
        } catch (IOException e) {
            // A stream into memory does not fail on write.
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
