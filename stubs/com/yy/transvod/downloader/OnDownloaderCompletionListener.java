/* Stand-in for the transvod media downloader SDK (not served by any registry): takes download requests and downloads nothing (no media host here). */
package com.yy.transvod.downloader;

public interface OnDownloaderCompletionListener {
    void onDownloaderCompletion(MediaDownloader downloader, String url);
}
