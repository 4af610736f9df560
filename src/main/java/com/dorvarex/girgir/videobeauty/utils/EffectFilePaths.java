/*
 * Builds file paths under the "effectFiles" cache directory for stickers, zipped stickers and
 * filters. The sticker and sticker-zip directories are created when first asked for; the filter
 * path is only composed. Each call resolves the cache directory again rather than storing it.
 */
package com.dorvarex.girgir.videobeauty.utils;

import java.io.File;
import java.io.IOException;

import app.cache.CacheDirs;
import tv.athena.util.AppContextHolder;

public class EffectFilePaths {
    /**
     * 创建.nomedia，确保图片不会被媒体库扫到
     */
    public static void createNoMediaFile(String path) {
        File file = new File(path);
        // Nothing is written if the directory is missing. createNewFile returns false for an
        // existing file, so repeated calls leave it unchanged.
        if (file.exists()) {
            //在此目录内建立".nomedia"文件，避免该文件夹中的图片被图库展示
            try {
                File nomediafile = new File(path + "/.nomedia");
                nomediafile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public static String getStickerDir() {
        String STICKER_DIR = CacheDirs.getCacheFile(AppContextHolder.appContext, true, "effectFiles").getAbsolutePath() + File.separator + "sticker";
        File stickerDir = new File(STICKER_DIR);
        if (!stickerDir.exists()) {
            // The .nomedia file is written only when this call creates the directory; a sticker
            // directory that already exists is left as it is.
            stickerDir.mkdirs();
            createNoMediaFile(STICKER_DIR);
        }
        return STICKER_DIR;
    }

    public static String getFilterFilePath(String filterName) {
        // The filter directory is not created here, so a caller that writes to this path must
        // create its parent first.
        return CacheDirs.getCacheFile(AppContextHolder.appContext, true,"effectFiles").getAbsolutePath() + File.separator + "filter" + File.separator + filterName;
    }

    public static String getStickerZipDir() {
        String STICKER_DIR = CacheDirs.getCacheFile(AppContextHolder.appContext, true,"effectFiles").getAbsolutePath() + File.separator + "sticker_zip";
        File stickerDir = new File(STICKER_DIR);
        // Unlike the sticker directory, this one gets no .nomedia file.
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }
        return STICKER_DIR;
    }

    public static String getZipFileName(String fileName) {
        return fileName + ".zip";
    }

    public static String getStickerFilePath(String stickerName) {
        // For "cat" this gives <cache>/effectFiles/sticker/cat, creating the sticker directory
        // first if needed.
        return getStickerDir() + File.separator + stickerName;
    }

    public static String getStickerZipPath(String name) {
        // For "cat" this gives <cache>/effectFiles/sticker_zip/cat.zip.
        return getStickerZipDir() + File.separator + getZipFileName(name);
    }


}
