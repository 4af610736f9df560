/*
 * Download listener for one filter that reports to a FilterDataManager through
 * filterUpdateLiveData. Both public fields must be set before a callback fires: onProcessError
 * uses filter and filterManager, onProcessEnd uses filterManager.
 */
package com.dorvarex.girgir.videobeauty.repository;

import androidx.annotation.NonNull;

import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper;
import com.dorvarex.girgir.videobeauty.utils.VideoBeautyLog;

/**
 * 滤镜下载回调
 */
class FilterDownloadCallback extends BeautyDataManager.Companion.DownloadStatusListener {
    public FilterDataManager filterManager;
    public BeautyFileWrapper filter;

    @Override
    public void onProcessEnd(@NonNull BeautyFileWrapper beautyFile) {
        VideoBeautyLog.debug("FilterDataManager", "** Process end: " + beautyFile.name
                + " ->" + beautyFile.fileState);
        filterManager.filterUpdateLiveData.postValue(beautyFile);
        // Reapplied only if it is the very object held in selectedFilter, so a download finishing
        // after the user picked something else does not switch filters.
        if (beautyFile.isValid() && filterManager.selectedFilter == beautyFile) {
            filterManager.updateFilterUse(beautyFile);
        }
    }

    @Override
    public void onProcessError() {
        // Uses the filter field, not a parameter, so that field must point at the wrapper being
        // downloaded.
        filter.fileState = BeautyFileWrapper.FileState.NONE;
        filterManager.filterUpdateLiveData.postValue(filter);
    }
}
