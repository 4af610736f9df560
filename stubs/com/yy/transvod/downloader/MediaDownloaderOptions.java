/* Stand-in for the transvod media downloader SDK (not served by any registry): takes download requests and downloads nothing (no media host here). */
package com.yy.transvod.downloader;

import android.content.Context;

public class MediaDownloaderOptions {
    public final String cacheDir;

    public MediaDownloaderOptions(String cacheDir, Context context, Object extra) {
        this.cacheDir = cacheDir;
    }
}
