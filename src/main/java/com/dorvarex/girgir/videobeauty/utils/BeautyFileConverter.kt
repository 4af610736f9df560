/*
 * Turns BeautyFileWrapper items into BeautyFile objects, copying id, name and path and deriving
 * the type from the group id; convertAll maps a list in the same order.
 */
package com.dorvarex.girgir.videobeauty.utils

import app.beauty.BeautyFile
import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper

object BeautyFileConverter {

    /**
     * 本地美颜资源类型
     */
    private const val SKIN_BEAUTIFY_ID_RESOLUTION = 542
    private const val BEAUTY_GROUP_ID = 290

    fun convert(wrapper: BeautyFileWrapper): BeautyFile {
        var type = 0
        // Either of the two group constants gives type 2; any other group id keeps type 0.
        when (wrapper.groupId) {
            BEAUTY_GROUP_ID, SKIN_BEAUTIFY_ID_RESOLUTION -> {
                type = 2
            }
        }

        return BeautyFile(wrapper.id, wrapper.name, type, wrapper.beautyFilePath)
    }

    fun convertAll(wrappers: List<BeautyFileWrapper>) = wrappers.map {
        convert(it)
    }
}
