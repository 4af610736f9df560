/*
 * Implements the beauty service around one lazily loaded EffectRenderLocal parameter set, which is
 * read from app storage as JSON or seeded with defaults and shared by every setter. Each setter
 * runs on an IO coroutine, changes one field of that set, then rebuilds a complete EffectRender
 * from all fields and hands it to the video effect service. The start-preview call applies the set
 * unchanged, and the save call writes it back as JSON. Sticker additions and removals go straight
 * to the sticker data manager.
 */
package com.dorvarex.girgir.videobeauty

import android.content.Context
import android.content.Intent
import axis.ServiceHub
import beauty.PreloadConfig
import app.beauty.EffectRenderLocal
import app.beauty.FallbackHolder
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.videobeauty.api.IBeautyApi
import com.dorvarex.girgir.videobeauty.api.IStickerApi
import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper
import com.dorvarex.girgir.videobeauty.repository.StickerDataManager
import com.dorvarex.girgir.videobeauty.ui.BeautyPreviewActivity
import com.dorvarex.girgir.videobeauty.utils.DefaultBeautyFileHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import storage.AppStorage
import tv.athena.annotation.ServiceRegister
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.component.videoeffect.render.ThunderRenderBuilderDsl

@ServiceRegister(serviceInterface = IVideoBeautyService::class)
class VideoBeautyServiceImpl : IVideoBeautyService {

    /**
     * Created on the first getStickerApi call and reused afterwards.
     */
    private var stickerApi: IStickerApi? = null
    companion object{
        /**
         * Config used by the no-argument init; only its name is set, and the other builder fields
         * keep their defaults.
         */
        fun createDefaultConfig(): PreloadConfig {
            return PreloadConfig.Builder()
            .setName("default_sticker")
            .build()
        }
    }

    /**
     * Null until getEffectRenderLocalData first runs; after that every setter mutates this same
     * object and the save call serializes it.
     */
    private var effectRenderLocal: EffectRenderLocal? = null

    /**
     * 获取本地美颜数据
     */
    fun getEffectRenderLocal(): EffectRenderLocal? {
        // Returns the field without loading it, so it is still null if getEffectRenderLocalData
        // has not run yet.
        return effectRenderLocal
    }

    private var beautyApi: IBeautyApi? = null


    /**
     * 初始化含有默认美颜道具
     */
    override fun init(config: PreloadConfig) {
        DefaultBeautyFileHelper.preloadBeautyFile(config)

    }

    /**
     * 初始化(使用默认配置)
     */
    override fun init() {
        init(createDefaultConfig())

    }

    /**
     * 保存美颜参数到本地
     */
    override fun saveEffetRenderLocalToSP() {
        // The write runs on an IO coroutine, so the call returns before it finishes; setters are
        // launched separately, so a save issued right after a setter is not guaranteed to include
        // that setter's value.
        GlobalScope.launch(Dispatchers.IO) {
            // Stored under the same key that getEffectRenderLocalData reads back.
            AppStorage.get()?.putString("EffectRenderLocal", JsonUtils.toJson(getEffectRenderLocal()))
        }
    }

    /**
     * 获取默认美颜参数（如：上次关闭界面前美颜参数）
     */
    @Synchronized
    override fun getEffectRenderLocalData(): EffectRenderLocal {
        // Loads at most once per instance, first from stored JSON and, if that yields null, from
        // defaults; synchronization stops concurrent IO coroutines from each building their own
        // object.
        if (effectRenderLocal == null) {
            effectRenderLocal = JsonUtils.fromJson(AppStorage.get()?.getStringOrNull("EffectRenderLocal"), EffectRenderLocal::class.java)
            if (effectRenderLocal == null) {
                effectRenderLocal = EffectRenderLocal()
                effectRenderLocal?.apply {
                    beauty6EffectParam = 0.3f
                    lookupTableParam = 0.3f
                    // This nested call re-enters the synchronized method on the same thread and,
                    // because the field is already set, returns the object being configured, so
                    // the path lands on it.
                    getEffectRenderLocalData().lookupTablePath = DefaultBeautyFileHelper.getSecondaryPath() + "/lolita.filter"
                    // Only key 1 gets a default; if the map is null, no default is stored.
                    faceLiftValueOpt?.put(1, 0.3f)
                }
            }
        }

        // The field is set by this point on both paths.
        return effectRenderLocal ?: EffectRenderLocal()
    }


    /**
     * 设置开始播放时美颜功能（如：如果之前已经打开过美颜，设置上一次有效的参数）
     */
    override fun setEffectRenderLocalDataWhenStartPreview() {
        // Reapplies the stored set without changing it, such as the values loaded from storage on
        // first use; if the service lookup returns null, nothing is applied.
        GlobalScope.launch(Dispatchers.IO) {
            val videoEffectInterface = ServiceHub.getService(IVideoEffectService::class.java)
            videoEffectInterface?.consumeEffect(buildEffectRender(getEffectRenderLocalData()))
        }

    }

    /**
     * Copies every stored field into a new render, so each consumeEffect call carries the full
     * current state rather than just the changed value.
     */
    private fun buildEffectRender(effectRenderLocal: EffectRenderLocal): EffectRender {
        return ThunderRenderBuilderDsl().run {
            setSticker(effectRenderLocal.stickerDirPath)
            setLookUpTable(effectRenderLocal.lookupTablePath)
            setLookUpTableParam(effectRenderLocal.lookupTableParam)
            settBeauty6EffectParam(effectRenderLocal.beauty6EffectParam)
            setFaceLiftValueOpt(effectRenderLocal.faceLiftValueOpt)
            build()
        }
    }


    /**
     * 获取美颜接口
     */
    override fun getBeautyApi(): IBeautyApi {
        // Creates the API on the first call and returns the cached instance afterwards.
        if (beautyApi == null) {
            beautyApi = BeautyApiImpl()
        }
        return beautyApi!!
    }

    /**
     * 获取贴纸接口
     */
    override fun getStickerApi(): IStickerApi {
        if (stickerApi == null) {
            stickerApi = StickerApiImpl()
        }
        return stickerApi!!
    }

    /**
     * 打开美颜Preview界面
     */
    override fun toBeautyPreviewActivity(context: Context) {
        context.startActivity(Intent(context, BeautyPreviewActivity::class.java))
    }

    /**
     * 设置祛皮值
     */
    override fun setSkinGrindingValue(value: Float) {
        // The value is written to the shared set before the render is built from it, and both
        // happen on the IO coroutine rather than the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            getEffectRenderLocalData().beauty6EffectParam = value
            val videoEffectInterface = ServiceHub.getService(IVideoEffectService::class.java)
            videoEffectInterface?.consumeEffect(buildEffectRender(getEffectRenderLocalData()))
        }
    }

    /**
     * 设置变白值
     */
    override fun setSkinWhiteningValue(value: Float) {
        // Whitening goes through a lookup table: the strength is stored and the table path is
        // reset to the same filter file used in the initial defaults.
        GlobalScope.launch(Dispatchers.IO) {
            getEffectRenderLocalData().lookupTableParam = value
            getEffectRenderLocalData().lookupTablePath = DefaultBeautyFileHelper.getSecondaryPath() + "/lolita.filter"
            val videoEffectInterface = ServiceHub.getService(IVideoEffectService::class.java)
            videoEffectInterface?.consumeEffect(buildEffectRender(getEffectRenderLocalData()))
        }
    }

    /**
     * 设置瘦脸值
     */
    override fun setFaceThiningValue(value: Float) {
        GlobalScope.launch(Dispatchers.IO) {
            // Face slimming is stored under key 1 of the face-lift map; if the map is null, the
            // value is dropped but a render is still pushed.
            getEffectRenderLocalData().faceLiftValueOpt?.put(1, value)
            val videoEffectInterface = ServiceHub.getService(IVideoEffectService::class.java)
            videoEffectInterface?.consumeEffect(buildEffectRender(getEffectRenderLocalData()))
        }
    }

    /**
     * 设置大眼值
     */
    override fun setBigEyesValue(value: Float) {
        GlobalScope.launch(Dispatchers.IO) {
            // Eye enlarging uses key 18 of the same map, so both values travel together in every
            // render.
            getEffectRenderLocalData().faceLiftValueOpt?.put(18, value)
            val videoEffectInterface = ServiceHub.getService(IVideoEffectService::class.java)
            videoEffectInterface?.consumeEffect(buildEffectRender(getEffectRenderLocalData()))
        }
    }

    /**
     * 设置贴纸路径
     */
    override fun setStickerPath(stickerPath: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            // A null path is stored as given and passed to the render builder unchanged.
            getEffectRenderLocalData().stickerDirPath = stickerPath
            val videoEffectInterface = ServiceHub.getService(IVideoEffectService::class.java)
            videoEffectInterface?.consumeEffect(buildEffectRender(getEffectRenderLocalData()))
        }
    }


    /**
     * 添加外部贴纸
     */
    override fun addExtraSticker(name: String, zipUrl: String, thumb: String, isFront: Boolean?) {
        // Builds a wrapper already marked as downloaded, pointing at the zip and thumbnail URLs,
        // with its id taken from FallbackHolder.fallbackValue.
        val fileWrapper = BeautyFileWrapper().apply {
            id = FallbackHolder.fallbackValue
            this.name = name
            fileState = BeautyFileWrapper.FileState.DOWNLODED
            url = zipUrl
            iconUrl = thumb
        }
        // Runs synchronously on the caller's thread, unlike the value setters; a null isFront is
        // treated as false.
        StickerDataManager.getInstance().addExtraSticker(fileWrapper
                , isFront ?: false)
    }

    /**
     * 移除外部贴纸
     */
    override fun removeAllExtraStickers() {
        // Only the sticker data manager is touched; the stored stickerDirPath is not cleared, so a
        // path set through setStickerPath stays in the render parameters.
        StickerDataManager.getInstance().removeExtraStickers()
    }


}
