/*
 * String emptiness checks and path-based file helpers, all static. The constructor throws, so the
 * class cannot be instantiated.
 */
package app.util;

import java.io.File;

public class FileUtils2 {

    public FileUtils2() {
        throw new IllegalStateException("Utils class");
    }

    public static boolean isEmpty(String value) {
        return value == null || "".equals(value);
    }

    public static boolean isBlank(String value) {
        // trim strips leading and trailing characters up to U+0020, so a string of only spaces or
        // tabs counts as blank.
        return isEmpty(value) || "".equals(value.trim());
    }

    public static boolean deleteFile(String path) {
        if (isBlank(path)) {
            return false;
        } else {
            File file = new File(path);
            // Directories are never deleted. For any other path the result is File.delete, which
            // is false when nothing was removed.
            return file.isDirectory() ? false : file.delete();
        }
    }

    public static boolean fileExists(String path) {
        if (isBlank(path)) {
            return false;
        } else {
            File file = new File(path);
            return file.exists();
        }
    }
}
