/*
 * Reads and writes whole strings as UTF-8 files inside the app's private files directory, named by
 * fileName; a save replaces any earlier content of that file.
 */
package com.calnotro.facai.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files in the app's private files dir.
 */
public class CacheFileUtils {

    public static void saveString(Context context, String fileName, String content) {
        try {
            Files.write(new File(context.getFilesDir(), fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write errors are only printed, so the caller gets no signal that the file was not
            // saved.
            e.printStackTrace();
        }
    }

    /** null when the file is absent or unreadable. */
    public static String readString(Context context, String fileName) {
        try {
            // Same directory and charset as saveString, so a saved string reads back unchanged.
            return new String(Files.readAllBytes(new File(context.getFilesDir(), fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
