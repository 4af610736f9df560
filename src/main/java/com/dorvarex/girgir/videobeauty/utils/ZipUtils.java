package com.dorvarex.girgir.videobeauty.utils;

import com.dorvarex.girgir.framework.util.IoUtils;

import log.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static void createDir(String dir) {
        File file = new File(dir);
        if (file.exists()) {
            return;
        }
        file.mkdirs();
    }

    /**
     * Returns the number of files written, without counting directories. Any exception returns 0,
     * even if some files were already extracted.
     */
    public static int unzip(String zipPath, String destDir) {
        // The trailing slash lets entry names be appended directly.
        if (!destDir.endsWith("/")) {
            destDir += "/";
        }

        createDir(destDir);

        ZipInputStream zin = null;
        FileOutputStream fout = null;
        int unZipFileNum = 0;
        try {
            // The canonical form resolves ".." and links, so containment is checked against real
            // locations.
            String destCanonical = new File(destDir).getCanonicalPath();
            String destPrefix = destCanonical.endsWith(File.separator) ? destCanonical : destCanonical + File.separator;
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry = null;
            byte[] data = new byte[4096];
            int len = 0;
            while ((entry = zin.getNextEntry()) != null) {
                File f = new File(destDir + entry.getName());
                // skip entries that try to leave the destination directory
                String entryCanonical = f.getCanonicalPath();
                // With destDir "/a/b/", entry "../c" resolves to "/a/c" and fails both tests.
                // Because the prefix ends with a separator, "/a/bc" is not taken as inside "/a/b".
                if (!entryCanonical.equals(destCanonical) && !entryCanonical.startsWith(destPrefix)) {
                    zin.closeEntry();
                    continue;
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                } else {
                    File parent = f.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // An existing file at this path is truncated and overwritten.
                    fout = new FileOutputStream(f);
                    while ((len = zin.read(data)) > 0) {
                        fout.write(data, 0, len);
                    }
                    fout.flush();
                    unZipFileNum++;
                }
                zin.closeEntry();
            }
        } catch (Exception e) {
            LogUtil.info("UnzipFileUtil", "unZip error " + e);
            return 0;
        } finally {
            IoUtils.closeQuietly(fout);
            IoUtils.closeQuietly(zin);
        }
        return unZipFileNum;
    }
}
