/*
 * Helpers that classify paths and files by extension, by web URL form, by existence on disk, and
 * by the first bytes of the file. Image detection reads up to four header bytes, turns them into
 * an uppercase hex string with toHex and compares that with the signatures held in FileType.
 */
package com.syroren.im._internals.utility;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Each constant holds the leading bytes of its format as uppercase hex, the same form toHex
     * produces, so the strings compare directly.
     */
    public enum FileType {
        JPG("FFD8FF"),
        PNG("89504E47"),
        BMP("424D");

        private final String header;

        FileType(String header) {
            this.header = header;
        }

        public String getHeader() {
            return header;
        }
    }

    /**
     * Returns null for null or empty input. Each byte is masked to 0..255 and written as two
     * uppercase hex digits; for example bytes {-1, 10} give "FF" then "0A", so the result is
     * "FF0A".
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte aByte : bytes) {
            int v = aByte & 255;
            String hx = Integer.toHexString(v).toUpperCase();
            // Single-digit values get a leading zero so every byte takes exactly two characters.
            if (hx.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hx);
        }
        return stringBuilder.toString();
    }

    public static String readHeaderHex(File file) {
        if (file == null) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // Only four bytes are read; in a file shorter than that, the rest of the buffer stays
            // zero and is still turned into hex.
            byte[] buffer = new byte[4];
            inputStream.read(buffer, 0, 4);
            return toHex(buffer);
        } catch (IOException e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * An empty extension matches anything; otherwise the text after the last dot is lowercased and
     * compared with extension as given, so extension must be lowercase, e.g. "clip.MP4" with "mp4"
     * is true.
     */
    public static boolean hasExtension(String file, String extension) {
        if (TextUtils.isEmpty(extension)) {
            return true;
        }
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        int index = file.lastIndexOf(".");
        // The index must be above zero, so a name like ".mp4", whose only dot comes first, has no
        // extension.
        if (index > 0) {
            String ext = file.substring(index + 1);
            return !TextUtils.isEmpty(ext) && extension.equals(ext.toLowerCase());
        }
        return false;
    }

    public static boolean isNotWebUrl(String path) {
        return !isWebUrl(path);
    }

    public static boolean isWebUrl(String path) {
        return Patterns.WEB_URL.matcher(path).matches()
                || URLUtil.isValidUrl(path);
    }

    public static boolean isLocalFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        File f = new File(file);
        // Directories are rejected, so only a non-directory path that exists counts.
        return f.exists() && !f.isDirectory();
    }

    public static boolean isMp4(String file) {
        return hasExtension(file, "mp4");
    }

    public static boolean isAac(String file) {
        return hasExtension(file, "aac");
    }

    public static boolean isImage(File file) {
        String headerHex = readHeaderHex(file);
        if (TextUtils.isEmpty(headerHex)) {
            return false;
        }
        // Uses contains on the whole header hex, so a signature is accepted wherever it appears in
        // those eight characters, not only at the start.
        return headerHex.contains(FileType.JPG.getHeader())
                || headerHex.contains(FileType.PNG.getHeader())
                || headerHex.contains(FileType.BMP.getHeader());
    }
}
