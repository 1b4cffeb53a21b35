/*
 * Reads text or bytes from files, app assets or any stream, and deletes files and whole directory
 * trees. The string readers decode through read and readBytes as UTF-8, and they turn any
 * IOException into an empty string, including one for a missing file.
 */
package com.zenbefen.android.util.file;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file, so only directories recurse. Children go first
        // because File.delete removes a directory only when it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * The file's text, or "" when it cannot be read.
     */
    public static String readFromSDCard(String path) {
        try {
            return read(new FileInputStream(path));
        } catch (IOException e) {
            return "";
        }
    }

    public static String readAssetFile(Context context, String name) {
        try {
            return read(context.getAssets().open(name));
        } catch (IOException e) {
            return "";
        }
    }

    public static String read(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    /**
     * All of in's bytes; in is closed.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at the end of the stream. A short read writes just its len
            // bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
