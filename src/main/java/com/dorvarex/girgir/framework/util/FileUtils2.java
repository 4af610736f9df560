/*
 * Static helpers that write decoded Base64 or UTF-8 text to a path, read an asset as text, and
 * take the extension from a path.
 */
package com.dorvarex.girgir.framework.util;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils2 {
    /**
     * 将 Base64 数据保存到文件
     */
    public static void saveBase64ToFile(String base64Data, String filePath) {
        // The file is opened, and any old content truncated, before decoding. Invalid Base64 then
        // throws IllegalArgumentException, which this catch does not handle.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            fos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取 assets 文件夹中的文件内容为字符串
     *
     * @param fileName assets 文件夹中的文件名
     * @return 文件内容字符串，如果出现错误则返回错误信息
     */
    public static String readAssetAsString(Context context, String fileName) {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            // The buffer is sized from available() and filled by a single read. On IOException a
            // fixed message string is returned, never null.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "读取错误，请检查文件是否存在";
        }
    }


    /**
     * 解析文件扩展名
     */
    public static String getFileExtension(String path) {
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf('.');

            // The dot must come after the last slash and must not end the path: "a/b.txt" gives
            // "txt", while "a.b/c" and "file." give "". Null or empty input is returned unchanged.
            if (i > path.lastIndexOf('/') && i < path.length() - 1) {
                return path.substring(i + 1);
            }
            return "";
        }

        return path;
    }

    /**
     * 将字符串写入文件
     *
     * @param content  要写入的字符串内容
     * @param filePath 文件路径
     */
    public static boolean writeStringToFile(String content, String filePath) {
        byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream fos = new FileOutputStream(filePath);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            bos.write(contentBytes);
            // Closing flushes the buffer, so an IOException on close still makes the result false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
