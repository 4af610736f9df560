/*
 * Defines the entry point for face beauty effects. It covers loading preset beauty files, opening
 * the preview screen and reaching the beauty and sticker APIs. It also sets single values (skin
 * smoothing, whitening, face slimming, eye enlarging, sticker path) on a stored parameter set,
 * which can be reapplied when preview starts and saved locally.
 */
package com.dorvarex.girgir.videobeauty

import android.content.Context
import beauty.PreloadConfig
import app.beauty.EffectRenderLocal
import com.dorvarex.girgir.videobeauty.api.IBeautyApi
import com.dorvarex.girgir.videobeauty.api.IStickerApi

/**
 * @Description: 变脸美妆入口service
 */
interface IVideoBeautyService {
    /**
     * 初始化含有默认美颜道具
     */
    fun init(config: PreloadConfig)

    /**
     * 初始化(使用默认配置)
     */
    fun init()

    /**
     * 打开美颜Preview界面
     */
    fun toBeautyPreviewActivity(context: Context)

    /**
     * 获取美颜接口
     */
    fun getBeautyApi(): IBeautyApi

    /**
     * 设置祛皮值
     */
    fun setSkinGrindingValue(value: Float)

    /**
     * 获取默认美颜参数（如：上次关闭界面前美颜参数）
     */
    fun getEffectRenderLocalData():EffectRenderLocal




    /**
     * 获取贴纸接口
     */
    fun getStickerApi(): IStickerApi




    /**
     * 设置变白值
     */
    fun setSkinWhiteningValue(value: Float)

    /**
     * 设置瘦脸值
     */
    fun setFaceThiningValue(value: Float)

    /**
     * 设置大眼值
     */
    fun setBigEyesValue(value: Float)

    /**
     * 设置开始播放时美颜功能（如：如果之前已经打开过美颜，设置上一次有效的参数）
     */
    fun setEffectRenderLocalDataWhenStartPreview()

    /**
     * 保存美颜参数到本地
     */
    fun saveEffetRenderLocalToSP()

    /**
     * 添加外部贴纸
     */
    fun addExtraSticker(name: String, zipUrl: String, thumb: String, isFront: Boolean?)

    /**
     * 移除所有外部贴纸
     */
    fun removeAllExtraStickers()

    /**
     * 设置贴纸路径
     */
    fun setStickerPath(stickerPath: String?)

    /**
     * Empty nested type with no members, referenced as IVideoBeautyService.Holder.
     */
    class Holder
}
