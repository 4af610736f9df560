/* Stand-in for the transvod media downloader SDK (not served by any registry): takes download requests and downloads nothing (no media host here). */
package com.yy.transvod.downloader;

import com.yy.transvod.player.DataSource;

public class MediaDownloader {
    public MediaDownloader(MediaDownloaderOptions options) { }

    public void startDownloadMedia(DataSource source) { }

    public void stopDownloadMedia(DataSource source) { }

    public void setOnDownloadErrorListener(OnDownloaderErrorListener l) { }

    public void setOnDownloadProgressListener(OnDownloaderProgressUpdateListener l) { }

    public void setOnDownloadSpeedListener(OnDownloaderSpeedUpdateListener l) { }

    public void setOnDownloaderCompletionListener(OnDownloaderCompletionListener l) { }
}
