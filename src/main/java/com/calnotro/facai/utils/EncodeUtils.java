/*
 * Compresses text with gzip and returns the compressed bytes as one line of Base64.
 */
package com.calnotro.facai.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class EncodeUtils {

    /** Gzip, then Base64 (no line breaks). */
    public static String encode(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // By now the try block has closed the gzip stream, which writes its trailer; encoding the
        // buffer inside the block would give an incomplete gzip stream.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
