/*
 * Writes a byte array to a file, creating or truncating it, and closes the stream even when the
 * write throws.
 */
package com.zenbefen.android.util.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileIOUtils {

    public static void writeFileFromBytesByStream(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
