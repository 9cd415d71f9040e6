/*
 * Checks a file against an expected MD5 by streaming it through MessageDigest in 8 KB blocks and
 * comparing the lowercase hex of the digest with the expected text.
 */
package com.ralredor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private FileHasher() {
    }

    /**
     * True when the MD5 of the file equals md5hex, compared without regard to case; false for a
     * missing file, a null md5 or a read error.
     */
    public static boolean verifyMd5(File file, String md5hex) {
        if (file == null || md5hex == null || !file.isFile()) {
            return false;
        }
        String actual = md5(file);
        // trim lets an expected value with a trailing newline match, and equalsIgnoreCase accepts
        // uppercase hex.
        return actual != null && actual.equalsIgnoreCase(md5hex.trim());
    }

    private static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            byte[] bytes = digest.digest();
            char[] hex = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Each byte gives two digits, high nibble first; the 0x0f mask strips sign
                // extension, so the byte -93 (0xA3) becomes "a3".
                hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(hex);
        } catch (Exception e) {
            // Any failure, such as an unreadable file, gives null, which verifyMd5 turns into
            // false.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
