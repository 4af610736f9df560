package com.dorvarex.girgir.im.data.entity.info

import java.io.Serializable

/**
 * 高亮文本：normalText 中的 replace 部分高亮显示
 */
data class HighLightInfo(
    var content: String = "",
    var replace: String = "",
    var highLightInfoBodyList: MutableList<HighLightInfoBody>? = ArrayList()
) : Serializable
