/*
 * Reads a whole file into memory, hashes it with the platform's MD5 and prints the digest as 32
 * lower-case hex digits.
 */
package com.zenbefen.android.factory.encrypt;

import com.zenbefen.android.util.file.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5 {

    /**
     * Lower-case hex MD5 of the file's bytes, or "" when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(FileHelper.readBytes(new FileInputStream(file)));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                // Masking turns the signed byte into 0..255, so each byte gives exactly two
                // digits, e.g. -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, whether the file cannot be opened or read or MD5 is not available,
            // gives the same empty result.
            return "";
        }
    }
}
