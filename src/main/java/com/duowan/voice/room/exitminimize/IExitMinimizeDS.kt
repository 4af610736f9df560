/*
 * Declares the data-source contract for entering, leaving and querying the room's minimized mode,
 * and for shutting a minimized room down.
 */
package com.duowan.voice.room.exitminimize

import android.content.Context
import com.duowan.voice.videochat.base.IDataSource

interface IExitMinimizeDS: IDataSource {

    /**
     * 是否是最小化模式
     *
     * @return true: 是的，否则 false
     */
    fun isMinimize(): Boolean

    /**
     * 最小化房间
     */
    fun minimize(context: Context, exitOnNoPermission: Boolean? = null)

    /**
     * 房间还原
     */
    fun restore()

    /**
     * 关闭最小化的房间，同时下麦
     */
    fun closeLinkWhenInMinimizeByOuter()
}
