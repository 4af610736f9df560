/*
 * Encodes a Bitmap as a single-line Base64 string of its JPEG bytes, first at quality 100 and then
 * at falling quality while the output stays over about 1000 KB. It returns null for a null bitmap
 * or when the stream throws an IOException.
 */
package com.dorvarex.girgir.framework.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapBase64Util {

    /**
     * Bitmap转换成Base64字符串，转换前先压缩
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();

                // 尝试压缩
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                int option = 80;
                // Integer division puts the limit at 1001 KB: 1,100,000 bytes gives 1074, so the
                // image is re-encoded at 80, then 60, 40 and so on, and each reset drops the
                // previous pass's bytes.
                while ((baos.toByteArray().length / 1024) > 1000) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
                    option -= 20;
                }

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes,Base64.NO_WRAP);
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
