/*
 * Builds the filter list for the beauty UI and tracks which filter is applied. Creating the
 * instance starts initFilterData. That seeds the list with a no-filter entry, asks
 * VideoEffectDataImpl for the catalogue and checks each entry's local file inside a
 * CoroutinesTask. The result step on CoroutinesTask.MAIN sorts the list, restores the last used
 * filter from preferences and publishes it through filtersLiveData. The loading flag spans that
 * chain so loadFilterDataIfNeeded does not start a second load. updateFilterUse pushes the chosen
 * filter to filterSelection and records its name for the next restore.
 */
package com.dorvarex.girgir.videobeauty.repository;

import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;

import com.dorvarex.girgir.framework.viewmodel.SafeLiveData;
import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper;
import com.dorvarex.girgir.videobeauty.utils.EffectFilePaths;
import com.dorvarex.girgir.videobeauty.utils.FileChecker;
import com.dorvarex.girgir.videobeauty.utils.VideoBeautyLog;

import app.beauty.BeautyFile;
import com.dorvarex.girgir.videobeauty.utils.BeautyFileIdComparator;
import storage.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

import tv.athena.util.taskexecutor.CoroutinesTask;

/**
 * @Description 滤镜相关数据管理
 * <p>
 * 不直接管理美颜数据
 */
public class FilterDataManager extends BeautyDataManager {

    private static final String TAG = "FilterDataManager";
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully
     * constructed object visible to other threads once they read a non-null reference.
     */
    public static volatile FilterDataManager instance;

    /**
     * 滤镜数据加载中
     */
    public boolean loading;

    /**
     * 当前使用的滤镜
     */
    public BeautyFileWrapper selectedFilter;

    /**
     * Receives the BeautyFile built by updateFilterUse; observers read the applied filter from
     * here.
     */
    public SafeLiveData<BeautyFile> filterSelection = new SafeLiveData<>();
    /**
     * Starts with the no-filter entry; after loading it also holds the checked entries, sorted
     * with BeautyFileIdComparator.
     */
    public ArrayList<BeautyFileWrapper> filters = new ArrayList<>();

    public MediatorLiveData<ArrayList<BeautyFileWrapper>> filtersLiveData = new MediatorLiveData<>();
    /**
     * Written by FilterDownloadCallback when a filter download ends or fails.
     */
    public SafeLiveData<BeautyFileWrapper> filterUpdateLiveData = new SafeLiveData<>();

    public VideoEffectDataImpl effectData;

    /**
     * Construction starts loading at once, because loadFilterDataIfNeeded finds filtersLiveData
     * empty and loading false.
     */
    public FilterDataManager() {
        effectData = new VideoEffectDataImpl();
        loadFilterDataIfNeeded();
    }

    public static FilterDataManager getInstance() {
        if (instance == null) {
            synchronized (FilterDataManager.class) {
                if (instance == null) {
                    instance = new FilterDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 如果滤镜数据没有加载，尝试加载
     */
    public void loadFilterDataIfNeeded() {
        // A null value and an empty list both count as not loaded. After a failed load the
        // published list still holds the no-filter entry, so this check sees one item and does not
        // reload.
        if (filtersLiveData.getValue() == null || filtersLiveData.getValue().size() == 0) {
            // Blocks a second request while one runs; loading is cleared by onFilterFilesChecked
            // or the data callbacks.
            if (!loading) {
                initFilterData();
            }
        }
    }

    public void updateFilterUse(BeautyFileWrapper beautyFileWrapper) {
        VideoBeautyLog.debug(TAG, "updateFilterUse->" + beautyFileWrapper);
        BeautyFile filter = null;

        if (beautyFileWrapper == null) {
            // A null wrapper means no filter: id 0, name "Empty" and an empty path are sent so
            // observers still receive a value.
            filter = new BeautyFile(0, "Empty", 0, "");
        } else {
            filter = new BeautyFile(beautyFileWrapper.id, beautyFileWrapper.name, 0, beautyFileWrapper.beautyFilePath);
        }

        filterSelection.setValue(filter);
        // Kept so FilterDownloadCallback can compare a finished download with the current choice
        // by identity.
        selectedFilter = beautyFileWrapper;
        // 存储最近滤镜资源状态
        if (beautyFileWrapper == null || beautyFileWrapper.fileState != BeautyFileWrapper.FileState.DONE) {
            // A null filter or one not in state DONE clears the stored name, so getLastUsedFilter
            // returns null on the next load.
            AppStorage.getPreferences().putString("pref_last_filter", "");
        } else {
            AppStorage.getPreferences().putString("pref_last_filter", beautyFileWrapper.name);
        }
    }

    private Unit checkFilterFiles(List<BeautyFileWrapper> fileWrappers, CoroutineScope coroutineScope) {
        String absFile;
        File avatarFile;
        for (BeautyFileWrapper wrap : fileWrappers) {
            // Entries without a url are skipped and keep whatever fileState they arrived with.
            if (wrap.url == null) {
                continue;
            }
            try {
                absFile = EffectFilePaths.getFilterFilePath(wrap.name);
                avatarFile = new File(absFile);
                // Only a path that FileChecker accepts is marked DONE; readFilterParam, inherited
                // from BeautyDataManager, then reads that file into the wrapper.
                if (FileChecker.isValid(absFile)) {
                    wrap.fileState = BeautyFileWrapper.FileState.DONE;
                    readFilterParam(avatarFile, wrap);
                    VideoBeautyLog.debug(TAG, "** exist expression pack->" + " " + absFile);
                } else {
                    wrap.fileState = BeautyFileWrapper.FileState.NONE;
                }
            } catch (Exception e) {
                // Any exception from path building, the check or readFilterParam leaves the entry
                // at NONE instead of ending the loop.
                wrap.fileState = BeautyFileWrapper.FileState.NONE;
            }

        }
        return null;
    }

    public final void checkLocalFilterFiles(List<BeautyFileWrapper> fileWrappers) {
        VideoBeautyLog.debug(TAG, "checkLocalFilterFiles");
        // The file checks run inside the task; resultOn(CoroutinesTask.MAIN) delivers the result
        // step on the main dispatcher, where the list and LiveData are changed.
        new CoroutinesTask<Unit>(coroutineScope -> {
            return checkFilterFiles(fileWrappers, coroutineScope);
        }).resultOn(CoroutinesTask.MAIN).onResult(unit -> {
            return onFilterFilesChecked(fileWrappers, unit);
        }).run();
    }

    private Unit onFilterFilesChecked(List<BeautyFileWrapper> fileWrappers, Unit unit) {

        // Appended to the list that initFilterData already seeded with the no-filter entry, then
        // sorted.
        filters.addAll(fileWrappers);
        Collections.sort(filters, new BeautyFileIdComparator());
        // Restoring happens before publishing, so filterSelection already holds the restored
        // filter when filtersLiveData fires.
        BeautyFileWrapper lastFilter = getLastUsedFilter();
        if (isValidFilter(lastFilter)) {
            VideoBeautyLog.debug(TAG, "recoverLastFilter-> filterName=" + lastFilter.name);
            updateFilterUse(lastFilter);
        }

        SafeLiveData.safeSetValue(filtersLiveData, filters);
        // Cleared after publishing; until here loadFilterDataIfNeeded will not start another load.
        loading = false;

        return null;
    }

    /**
     * 获取上次滤镜下载信息
     */
    public final BeautyFileWrapper getLastUsedFilter() {
        // An empty default means nothing is stored, which is also what updateFilterUse writes for
        // null or non-DONE filters.
        String prefFilterName = AppStorage.getPreferences().getString("pref_last_filter", "");
        if (!TextUtils.isEmpty(prefFilterName)) {
            for (BeautyFileWrapper file : filters) {
                // Only the first name match counts. If that entry is not DONE, the loop breaks and
                // null is returned, even if a later entry has the same name.
                if (prefFilterName.equals(file.name)) {
                    if (file.fileState == BeautyFileWrapper.FileState.DONE) {
                        return file;
                    }
                    break;
                }
            }
        }
        return null;
    }

    public final void initFilterData() {
        VideoBeautyLog.debug(TAG, "initFilterData");
        // Set before the request; it is cleared again by onDataNotAvailable, by an empty
        // onDataLoaded or by onFilterFilesChecked.
        loading = true;

        // 增加"无滤镜"
        BeautyFileWrapper noFilter = new BeautyFileWrapper();
        noFilter.id = 0;
        noFilter.name = "无滤镜";
        noFilter.fileState = BeautyFileWrapper.FileState.DONE;

        // Clearing before re-adding the placeholder stops a reload from duplicating earlier
        // entries.
        filters.clear();
        filters.add(0, noFilter);

        effectData.loadFilterData(new IDataCallback<List<BeautyFileWrapper>>() {
            @Override
            public void onDataNotAvailable(final int errorCode, @NotNull final String desc) {
                loading = false;
                // On failure only the no-filter entry is published, so the UI still has one
                // choice.
                SafeLiveData.safeSetValue(filtersLiveData, filters);
            }

            @Override
            public void onDataLoaded(List<BeautyFileWrapper> list) {
                // For an empty result, loading is cleared here, yet the list still goes through
                // checkLocalFilterFiles so the placeholder-only list gets published.
                if (list == null || list.size() == 0) {
                    loading = false;
                }
                // A null list is swapped for an empty one so the check loop does not throw.
                checkLocalFilterFiles(list == null ? new ArrayList<BeautyFileWrapper>() : list);
            }
        });
    }

    public SafeLiveData<BeautyFile> getFilterSelection() {
        return filterSelection;
    }

    public boolean isValidFilter(BeautyFileWrapper filterWrapper) {
        // Only a null wrapper or a null name fails; an empty name passes.
        return (filterWrapper != null && filterWrapper.name != null);

    }
}
