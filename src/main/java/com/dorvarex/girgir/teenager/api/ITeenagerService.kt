/*
 * Declares the teenager-mode contract: callers ask whether the settings entry shows and whether
 * the mode is on, suspend while the entry dialog is shown, open the control page from an Activity,
 * and add or remove a lifecycle-bound TeenagerModeState observer.
 */
package com.dorvarex.girgir.teenager.api

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import teenager.TeenagerModeState

interface ITeenagerService {

    /**
     * 青少年模式入口是否展示
     */
    fun isShowSettingTeenagerModeEntry(): Boolean

    /**
     * 当前是否青少年模式
     */
    fun isTeenagerMode(): Boolean

    /**
     * 展示青少年模式入口弹窗
     */
    suspend fun showTeenagerModeEntryDialog()

    /**
     * 打开青少年控制页面
     */
    fun toControlTeenagerModePage(activity: Activity)

    /**
     * 监听模式切换
     */
    fun observerTeenagerMode(lifecycleOwner: LifecycleOwner, observer: Observer<TeenagerModeState>)

    /**
     * 去除模式切换监听
     */
    fun removeTeenagerModeObserver(lifecycleOwner: LifecycleOwner)

}
