/*
 * Keeps the sticker catalogue for the effect UI: a placeholder empty sticker, the stickers loaded
 * through VideoEffectDataImpl and extras added at runtime, merged into one sorted list published
 * through stickersLiveData. ensureStickerData, which bindBeautySelector calls, starts a load when
 * the list is empty or the user has changed. Each loaded wrapper's local files are checked inside
 * a CoroutinesTask, and the result step on CoroutinesTask.MAIN merges extras and restores the
 * user's last sticker. The selection lives in selectedSticker and is pushed to the bound
 * DefaultBeautySelector. The last chosen name is stored under a key prefixed with the user id, and
 * download progress goes out through downloadLiveData.
 */
package com.dorvarex.girgir.videobeauty.repository;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvarex.girgir.framework.viewmodel.SafeLiveData;
import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper;
import com.dorvarex.girgir.videobeauty.utils.BeautyFileConverter;
import com.dorvarex.girgir.videobeauty.utils.DefaultBeautyFileHelper;
import com.dorvarex.girgir.videobeauty.utils.EffectFilePaths;
import com.dorvarex.girgir.videobeauty.utils.FileChecker;
import com.dorvarex.girgir.videobeauty.utils.VideoBeautyLog;

import auth.UserSession;
import app.beauty.BeautyFile;
import app.beauty.DefaultBeautySelector;
import app.log.LogFacade;
import com.dorvarex.girgir.videobeauty.utils.BeautyFileIdComparator;
import storage.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

import tv.athena.live.component.videoeffect.render.EffectRender;
import tv.athena.util.encode.MD5FileUtils;
import tv.athena.util.taskexecutor.CoroutinesTask;

/**
 * @Description 道具贴纸相关数据管理
 */
public class StickerDataManager extends BeautyDataManager {
    public EffectRender effectRender = null;
    /**
     * 贴纸数据加载中
     */
    public boolean loading;

    private static final String TAG = "StickerDataManager";

    /**
     * May be null, and its getCallback() may also return null; every use here checks both.
     */
    public LifecycleCallbackWrapper<DefaultBeautySelector> selectorCallback;

    /**
     * After initStickerData it starts with emptySticker; loaded and extra entries are added and
     * the list is re-sorted with BeautyFileIdComparator.
     */
    public final ArrayList<BeautyFileWrapper> stickers = new ArrayList<>();

    public final MediatorLiveData<ArrayList<BeautyFileWrapper>> stickersLiveData = new MediatorLiveData<>();
    public final SafeLiveData<BeautyFileWrapper> downloadLiveData = new SafeLiveData<>();
    /**
     * Stickers added at runtime; mergeExtraStickers copies them into stickers without duplicates
     * and removeExtraStickers takes them out again.
     */
    public final List<BeautyFileWrapper> extraStickers = new ArrayList<>();
    public final VideoEffectDataImpl effectData;
    /**
     * 缓存当前登录用户,用于判定用户是否有过切换
     */
    public long cachedUid;

    // 当前选中的sticker
    public BeautyFileWrapper selectedSticker;
    /**
     * Shared placeholder, reassigned by initEmptySticker on each construction.
     */
    public static BeautyFileWrapper emptySticker = null; // 空贴纸

    // 单例
    public static volatile StickerDataManager instance;

    /**
     * Construction does not load data; ensureStickerData or initStickerData must be called.
     */
    public StickerDataManager() {
        effectData = new VideoEffectDataImpl();
        initEmptySticker();
    }

    /**
     * Double-checked locking on the class; the volatile instance field makes the constructed
     * object visible to other threads.
     */
    public static StickerDataManager getInstance() {
        if (instance == null) {
            synchronized (StickerDataManager.class) {
                if (instance == null) {
                    instance = new StickerDataManager();
                }
            }
        }
        return instance;
    }

    public static void initEmptySticker() {
        // 增加"无贴纸"
        emptySticker = new BeautyFileWrapper();
        // findStickerById(-1000) returns this placeholder while it is in stickers.
        emptySticker.id = -1000;
        emptySticker.name = "empty";
        // Marked DONE so it can be selected without any download.
        emptySticker.fileState = BeautyFileWrapper.FileState.DONE;
        emptySticker.beautyFilePath = DefaultBeautyFileHelper.INSTANCE.getSecondaryPath();
    }

    /**
     * 初始化贴纸数据
     */
    public final void initStickerData() {
        VideoBeautyLog.debug(TAG, "initStickerData");
        // Records whose data is being loaded so ensureStickerData can detect a user switch.
        cachedUid = UserSession.getUid();
        loading = true;

        extraStickers.clear();
        stickers.clear();

        stickers.add(0, emptySticker);
        // The placeholder is selected at once with save2Local false: the bound selector is
        // notified, but the stored last-sticker name is left for recoverLastSticker.
        updateStickerUse(emptySticker, false);
        effectData.loadStickerData(new IDataCallback<List<BeautyFileWrapper>>() {
            @Override
            public void onDataLoaded(List<BeautyFileWrapper> list) {
                // With no catalogue, loading ends here and mergeExtraStickers publishes the
                // placeholder plus any extras.
                if (list == null || list.size() == 0) {
                    loading = false;
                    VideoBeautyLog.debug(TAG, "onDataLoaded is empty");
                    mergeExtraStickers();
                    return;
                }
                // loading stays true until onStickerFilesChecked runs.
                checkLocalStickerFiles(list);
            }

            @Override
            public void onDataNotAvailable(int errorCode, @NotNull String desc) {
                VideoBeautyLog.debug(TAG, "onDataLoaded is error=" + desc);
                loading = false;
                mergeExtraStickers();
            }
        });
    }

    public final void checkLocalStickerFiles(List<BeautyFileWrapper> fileWrappers) {
        VideoBeautyLog.debug(TAG, "checkLocalArStickerFiles");
        // File checks run in the task; the result step runs on CoroutinesTask.MAIN, where the
        // list, LiveData and selector are touched.
        new CoroutinesTask<Unit>(coroutineScope -> {
            return checkStickerFiles(fileWrappers, coroutineScope);
        }).resultOn(CoroutinesTask.MAIN).onResult(unit -> {
            return onStickerFilesChecked(fileWrappers, unit);
        }).run();
    }

    /**
     * 确保贴纸数据已加载，用户切换时重新加载
     */
    public void ensureStickerData() {
        // This local shadows the field, which still holds the uid cached at the last load or
        // selection.
        long cachedUid = UserSession.getUid();
        // 是否换了用户
        if (cachedUid != this.cachedUid) {
            // A different user clears the lists, including the published one, so the emptiness
            // check below starts a reload for that user.
            clearStickers();
        }
        if (stickersLiveData.getValue() == null || stickersLiveData.getValue().size() == 0) {
            if (!loading) {
                initStickerData();
            }
        }
    }

    public void clearStickers() {
        if (stickersLiveData.getValue() != null) {
            // Clears the published list in place instead of setting a new value, so this call
            // alone does not notify observers.
            stickersLiveData.getValue().clear();
        }
        extraStickers.clear();
        stickers.clear();

        // Null tells download observers there is no current item.
        downloadLiveData.setValue(null);
        selectedSticker = null;
    }

    /**
     * 下载贴纸
     */
    public void downloadArSticker(BeautyFileWrapper beautyFile) {
        // Without a url nothing can be downloaded: the wrapper, or null, is published unchanged
        // and the selection does not move.
        if (beautyFile == null || TextUtils.isEmpty(beautyFile.url)) {
            VideoBeautyLog.debug(TAG, "downloadArSticker, but null params");
            downloadLiveData.setValue(beautyFile);
            return;
        }
        // State and selection are set before the download, so the completion callback can check
        // whether the user still wants this sticker.
        beautyFile.fileState = BeautyFileWrapper.FileState.DOWNLAODING;
        downloadLiveData.setValue(beautyFile);
        selectedSticker = beautyFile;

        downloadStickerAndSelect(beautyFile);
    }

    public void downloadStickerAndSelect(BeautyFileWrapper beautyFile) {
        // Zip path, unpacked path, zip directory and zip file name all come from the sticker name
        // through EffectFilePaths; downloadBeautyFile is inherited from BeautyDataManager.
        downloadBeautyFile(beautyFile,
                EffectFilePaths.getStickerZipPath(beautyFile.name),
                EffectFilePaths.getStickerFilePath(beautyFile.name),
                1,
                EffectFilePaths.getStickerZipDir(),
                EffectFilePaths.getZipFileName(beautyFile.name),
                new BeautyDataManager.Companion.DownloadStatusListener() {
                    @Override
                    public void onProcessEnd(@NonNull BeautyFileWrapper beautyFile) {
                        downloadLiveData.setValue(beautyFile);
                        // Applied and saved only if the result is valid and is still the same
                        // object as selectedSticker, so a sticker picked during the download is
                        // not overridden.
                        if (beautyFile != null && beautyFile.isValid()) {
                            if (beautyFile == selectedSticker) {
                                updateStickerUse(beautyFile, true);
                            }
                        }
                    }

                    @Override
                    public void onProcessError() {
                        // beautyFile here is the method argument, since this callback has no
                        // parameter; postValue allows reporting from any thread.
                        beautyFile.fileState = BeautyFileWrapper.FileState.NONE;
                        downloadLiveData.postValue(beautyFile);
                    }
                });
    }

    /**
     * 只下载贴纸，不改变选中的贴纸
     */
    public void downloadSticker(BeautyFileWrapper beautyFile) {
        // Same paths as downloadStickerAndSelect, but no LiveData update and no selection change;
        // only the argument's fileState is set.
        downloadBeautyFile(beautyFile,
                EffectFilePaths.getStickerZipPath(beautyFile.name),
                EffectFilePaths.getStickerFilePath(beautyFile.name),
                1,
                EffectFilePaths.getStickerZipDir(),
                EffectFilePaths.getZipFileName(beautyFile.name),
                new BeautyDataManager.Companion.DownloadStatusListener() {
                    @Override
                    public void onProcessError() {
                        beautyFile.fileState = BeautyFileWrapper.FileState.NONE;
                    }

                    @Override
                    public void onProcessEnd(@NonNull BeautyFileWrapper result) {
                        // The argument is marked DONE on completion, whatever state the result
                        // carries.
                        beautyFile.fileState = BeautyFileWrapper.FileState.DONE;
                    }
                });
    }

    /**
     * 选择空贴纸
     */
    public void chooseEmptySticker() {
        LogFacade.info(TAG, String.format("empty chosen mChosenSticker: id=%s, name=%s",
                (selectedSticker == null ? "null" : String.valueOf(selectedSticker.id)),
                (selectedSticker == null ? "null" : String.valueOf(selectedSticker.name))));
        // Saved with save2Local true; whether "empty" or an empty string is stored depends on
        // emptySticker.isValid() and on a bound selector.
        updateStickerUse(emptySticker, true);
    }

    /**
     * 更新贴纸状态，通知回调
     */
    public void updateStickerUse(BeautyFileWrapper beautyFileWrapper, boolean save2Local) {
        VideoBeautyLog.debug(TAG, "updateArStickerUse->" + beautyFileWrapper
                + " withUid=" + UserSession.getUid()
                + " save2Local=" + save2Local);
        // The selection changes first, even when no selector is bound.
        this.selectedSticker = beautyFileWrapper;

        BeautyFile file = BeautyFileConverter.INSTANCE.convert(beautyFileWrapper);
        if (selectorCallback != null && selectorCallback.getCallback() != null) {
            VideoBeautyLog.debug(TAG, "Notify.onSelected: " + file);
            selectorCallback.getCallback().onSelected(file);
        }
        // Refreshed from the session so the preference key below belongs to the current user.
        cachedUid = UserSession.getUid();

        if (save2Local) {
            // The key is the uid text followed by pref_last_sticker, so uid 42 gives
            // 42pref_last_sticker and each user keeps a separate entry. A valid sticker's name is
            // written only while a selector is bound; an invalid one clears the entry either way.
            if (beautyFileWrapper.isValid()) {
                if (selectorCallback != null && selectorCallback.getCallback() != null) {
                    if (save2Local) {
                        // 存储最近使用的贴纸信息
                        AppStorage.getPreferences().putString(cachedUid + "pref_last_sticker", beautyFileWrapper.name);
                    }
                }
            } else {
                // 存储最近使用的贴纸信息
                AppStorage.getPreferences().putString(cachedUid + "pref_last_sticker", "");
            }
        }
    }

    /**
     * 恢复上次的贴纸，默认贴纸
     */
    public final void recoverLastSticker() {

        // Nothing is restored without a bound selector, and only when that selector allows it.
        if (selectorCallback == null || selectorCallback.getCallback() == null) {
            return;
        }
        boolean recoverEnable = selectorCallback.getCallback().recoverLastEnable();
        if (!recoverEnable) {
            return;
        }

        BeautyFileWrapper lastSticker = null;
        if (recoverEnable) {
            lastSticker = getLastSticker();
        }
        VideoBeautyLog.debug(TAG, "recoverLastSticker: " + lastSticker);
        // Falls back to the selector's default when no name is stored, or when the stored sticker
        // is missing or not DONE, because getLastSticker returns null in those cases.
        if (!isValidSticker(lastSticker)) {
            // 到指定的模块查找默认
            List<BeautyFile> files = BeautyFileConverter.INSTANCE.convertAll(stickers);
            // The selector chooses among converted BeautyFile objects; its choice is mapped back
            // to a wrapper by id, and an unknown id leaves lastSticker null.
            BeautyFile file = selectorCallback.getCallback().findDefault(files);
            if (file != null) {
                lastSticker = findStickerById(file.getId());
            }

            VideoBeautyLog.debug(TAG, "findDefaultSticker: " + lastSticker);
        }
        if (isValidSticker(lastSticker)) {
            // A ready sticker is applied and saved at once; otherwise downloadArSticker selects it
            // and applies it when the download ends.
            if (lastSticker.isValid()) {
                VideoBeautyLog.debug(TAG, "Preload sticker has exist-> " + lastSticker.name);
                updateStickerUse(lastSticker, true);
            } else {
                VideoBeautyLog.debug(TAG, "Preload sticker start download-> " + lastSticker.name);
                downloadArSticker(lastSticker);
            }
        } else {
            VideoBeautyLog.debug(TAG, "Not found preload sticker!!!");
        }
    }


    /**
     * 通过ID查找在列表中的Sticker
     */
    public final BeautyFileWrapper findStickerById(int id) {
        // Linear scan returning the first match, or null if none matches.
        for (BeautyFileWrapper sticker : stickers) {
            if (sticker.id == id) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * 获取上次贴纸信息
     */
    public final BeautyFileWrapper getLastSticker() {
        // Uses the current session uid rather than cachedUid, so it reads the logged-in user's
        // entry.
        String prefStickerName = AppStorage.getPreferences().getString(UserSession.getUid() + "pref_last_sticker", "");
        if (!TextUtils.isEmpty(prefStickerName)) {
            for (BeautyFileWrapper sticker : stickers) {
                if (prefStickerName.equals(sticker.name)) {
                    // Only the first name match counts; if it is not DONE, null is returned
                    // without searching further.
                    if (sticker.fileState == BeautyFileWrapper.FileState.DONE) {
                        return sticker;
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * 根据name下载贴纸
     */
    public void downloadStickerByName(String stickerName) {
        BeautyFileWrapper temp = null;
        for (int i = 0; i < stickers.size(); i++) {
            // stickerName must not be null, since equals is called on it; no match means no
            // download.
            if (stickerName.equals(stickers.get(i).name)) {
                temp = stickers.get(i);
                break;
            }
        }
        if (temp != null) {
            downloadArSticker(temp);
        }
    }

    private Unit onStickersChecked(Unit unit) {
        // Runs after a single extra sticker is checked; loading is not touched here.
        mergeExtraStickers();
        recoverLastSticker();
        return null;
    }

    public void bindBeautySelector(LifecycleCallbackWrapper<DefaultBeautySelector> selector) {
        VideoBeautyLog.debug(TAG, "bindBeautySelector");
        // init sticker data before convert callback function
        ensureStickerData();
        // Stored only after ensureStickerData, so a load that call starts tells the earlier
        // selector, or none, about the placeholder rather than this one.
        this.selectorCallback = selector;
        if (selectorCallback != null && selectorCallback.getCallback() != null) {
            String lastName = selector.getCallback().getLastShowStickerName();
            // getLastShowStickerName must not return null, because selectStickerByName calls
            // isEmpty on it; a name not found leaves the current selection.
            selectStickerByName(lastName);
            // The selector is told about whatever is selected now, which may be the placeholder
            // set during a fresh load.
            if (isValidSticker(selectedSticker)) {
                VideoBeautyLog.debug(TAG, "Notify.onSelected: " + selectedSticker.name);
                selector.getCallback().onSelected(BeautyFileConverter.INSTANCE.convert(selectedSticker));
            }
        }
    }

    public void unbindBeautySelector() {
        VideoBeautyLog.debug(TAG, "unBindBeautySelector");
        // Only drops the reference; the list and selection stay for the next bind.
        this.selectorCallback = null;
    }

    private Unit checkStickerFiles(List<BeautyFileWrapper> fileWrappers, CoroutineScope coroutineScope) {
        String absFile;
        String absZipFile;
        File avatarFile;
        for (BeautyFileWrapper wrap : fileWrappers) {
            // Entries without a name are skipped and keep their incoming state.
            if (!isValidSticker(wrap)) {
                continue;
            }
            try {
                absFile = EffectFilePaths.getStickerFilePath(wrap.name);
                absZipFile = EffectFilePaths.getStickerZipPath(wrap.name);
                avatarFile = new File(absZipFile);
                // The zip must exist and the result of MD5FileUtils.getFileMD5String for it must equal wrap.md5,
                // ignoring case. The unpacked path must then pass FileChecker before
                // beautyFilePath is set.
                if (avatarFile.exists() && MD5FileUtils.getFileMD5String(avatarFile).equalsIgnoreCase(wrap.md5)) {
                    if (FileChecker.isValid(absFile)) {
                        wrap.fileState = BeautyFileWrapper.FileState.DONE;
                        wrap.beautyFilePath = absFile;
                        VideoBeautyLog.debug(TAG, "** exist pack->" + " " + absFile);
                    } else {
                        wrap.fileState = BeautyFileWrapper.FileState.NONE;
                        VideoBeautyLog.debug(TAG, "** Invalid pack-> " + wrap.name);
                    }

                } else {
                    wrap.fileState = BeautyFileWrapper.FileState.NONE;
                    VideoBeautyLog.debug(TAG, "** Invalid zip-> " + wrap.name);
                }
            } catch (Exception e) {
                // Any exception, including one from reading the zip for its MD5, marks the entry
                // NONE and the loop goes on.
                wrap.fileState = BeautyFileWrapper.FileState.NONE;
            }

        }
        return null;
    }

    private Unit onStickerFilesChecked(List<BeautyFileWrapper> fileWrappers, Unit unit) {
        stickers.addAll(fileWrappers);
        Collections.sort(stickers, new BeautyFileIdComparator());
        // Extras are merged and the last sticker restored only after the loaded entries are added
        // and sorted, so recovery can find them; loading is cleared last.
        mergeExtraStickers();
        recoverLastSticker();
        loading = false;
        return null;
    }

    /**
     * Single-entry check used for extra stickers: the same steps as checkStickerFiles, except the
     * zip only has to exist and its MD5 is not compared.
     */
    private Unit checkStickerFile(BeautyFileWrapper fileWrap, CoroutineScope coroutineScope) {
        String absFile;
        String absZipFile;
        File avatarFile;
        if (!isValidSticker(fileWrap)) {
            return null;
        }
        try {
            absFile = EffectFilePaths.getStickerFilePath(fileWrap.name);
            absZipFile = EffectFilePaths.getStickerZipPath(fileWrap.name);
            avatarFile = new File(absZipFile);
            if (avatarFile.exists()) {
                if (FileChecker.isValid(absFile)) {
                    fileWrap.fileState = BeautyFileWrapper.FileState.DONE;
                    fileWrap.beautyFilePath = absFile;
                    VideoBeautyLog.debug(TAG, "** exist pack->" + " " + absFile);
                } else {
                    fileWrap.fileState = BeautyFileWrapper.FileState.NONE;
                    VideoBeautyLog.debug(TAG, "** Invalid pack-> " + fileWrap.name);
                }

            } else {
                fileWrap.fileState = BeautyFileWrapper.FileState.NONE;
                VideoBeautyLog.debug(TAG, "** Invalid zip-> " + fileWrap.name);
            }
        } catch (Exception e) {
            fileWrap.fileState = BeautyFileWrapper.FileState.NONE;
        }
        return null;
    }

    public final void checkLocalArStickerFiles(BeautyFileWrapper fileWrapper) {
        VideoBeautyLog.debug(TAG, "checkLocalArStickerFiles");
        // The result goes to onStickersChecked, which merges the new extra and runs
        // recoverLastSticker again.
        new CoroutinesTask<Unit>(coroutineScope -> {
            return checkStickerFile(fileWrapper, coroutineScope);
        }).resultOn(CoroutinesTask.MAIN).onResult(unit -> {
            return onStickersChecked(unit);
        }).run();
    }

    /**
     * 将额外的sticker唯一的插入到正常的sticker的集合中：{@link #stickers}
     */
    public final void mergeExtraStickers() {
        for (BeautyFileWrapper sticker : extraStickers) {
            // contains relies on BeautyFileWrapper.equals, so an extra already present is not
            // added again; the list is re-sorted after each insert.
            if (!stickers.contains(sticker)) {
                stickers.add(sticker);
                Collections.sort(stickers, new BeautyFileIdComparator());
            }
        }
        // Published even when nothing was added, which is how the empty-load paths deliver the
        // placeholder list.
        SafeLiveData.safeSetValue(stickersLiveData, stickers);
    }

    /**
     * 按照name选择贴纸
     */
    public final void selectStickerByName(String stickerName) {
        // An empty name is ignored and a null name throws. Only selectedSticker changes: the
        // selector is not notified and nothing is saved.
        if (stickerName.isEmpty()) {
            return;
        }
        for (int i = 0; i < stickers.size(); i++) {
            if (stickerName.equals(stickers.get(i).name)) {
                selectedSticker = stickers.get(i);
                break;
            }
        }
    }

    /**
     * 添加额外的贴纸
     */
    public void addExtraSticker(BeautyFileWrapper sticker, boolean userInitiative) {
        if (sticker == null) {
            LogFacade.info(TAG, "addExtraStickers with null sticker, ignored.");
            return;
        }
        // extraStickers itself may hold duplicates; mergeExtraStickers keeps stickers free of
        // them.
        extraStickers.add(sticker);
        checkLocalArStickerFiles(sticker);
    }

    /**
     * 移除额外的贴纸，不再显示
     */
    public void removeExtraStickers() {
        // Removes by equals from the backing list; stickersLiveData is not set again here.
        this.stickers.removeAll(extraStickers);
        extraStickers.clear();
    }

    public boolean isValidSticker(BeautyFileWrapper beautyFileWrapper) {
        // Checks only for a non-empty name; whether the file is ready is the separate
        // BeautyFileWrapper.isValid() check.
        return beautyFileWrapper != null && !TextUtils.isEmpty(beautyFileWrapper.name);
    }

    public MutableLiveData<ArrayList<BeautyFileWrapper>> getStickersLiveData() {
        return stickersLiveData;
    }

    public BeautyFileWrapper getSelectedSticker() {
        return selectedSticker;
    }


    public void setSelectedSticker(BeautyFileWrapper selectedSticker) {
        this.selectedSticker = selectedSticker;
    }

    public BeautyFileWrapper getEmptySticker() {
        return emptySticker;
    }

    public SafeLiveData<BeautyFileWrapper> getDownloadLiveData() {
        return downloadLiveData;
    }
}
