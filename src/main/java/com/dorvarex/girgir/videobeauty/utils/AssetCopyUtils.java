package com.dorvarex.girgir.videobeauty.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopyUtils {

    public static final String SEPARATOR = File.separator;

    /**
     * Mirrors an asset path into destPath, and empty arguments do nothing. An asset that lists
     * children is treated as a directory and copied recursively.
     */
    public static void copyAssets(Context context, String assetsPath, String destPath) throws Exception {

        if (TextUtils.isEmpty(destPath) ||
                TextUtils.isEmpty(assetsPath)) {
            return;
        }
        AssetManager assetsManager = context.getAssets();
        File file = new File(destPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String fileContent[] = assetsManager.list(assetsPath);
        // An empty listing means assetsPath is a single file, which is copied under its last path
        // segment.
        if (fileContent.length > 0) {
            String filePath = "";
            for (String name : fileContent) {
                if (!TextUtils.isEmpty(assetsPath)) {
                    filePath = assetsPath + SEPARATOR + name;
                }
                // A child with its own entries recurses into a matching subdirectory. Otherwise it
                // is opened and written as a file.
                String[] tempContent = assetsManager.list(filePath);
                if (!TextUtils.isEmpty(filePath) &&
                        tempContent.length > 0) {
                    copyAssets(context, filePath, destPath + SEPARATOR + name);
                } else {
                    InputStream inputs = assetsManager.open(filePath);
                    writeStream(destPath + SEPARATOR + name, inputs);
                }
            }
        } else {
            InputStream inputs = assetsManager.open(assetsPath);
            writeStream(destPath + SEPARATOR +
                            (assetsPath.contains(SEPARATOR) ?
                        assetsPath.substring(assetsPath.lastIndexOf(SEPARATOR)) : assetsPath),
                    inputs);
        }
    }

    /**
     * Existing files are never overwritten, so a second run copies only missing ones. The input
     * stream is closed only when a file is actually written.
     */
    public static void writeStream(String fileName, InputStream inputs) {
        File outFile = new File(fileName);
        try {
            if (!outFile.exists()) {
                FileOutputStream outs = new FileOutputStream(outFile);
                int len;
                // The buffer is sized from available(), and the loop keeps reading until end of
                // stream.
                byte[] buf = new byte[inputs.available()];
                while ((len = inputs.read(buf)) != -1) {
                    outs.write(buf, 0, len);
                }
                outs.flush();
                outs.close();
                inputs.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
