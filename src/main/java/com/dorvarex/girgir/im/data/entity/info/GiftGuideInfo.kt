/*
 * Holds a gift guide's title and its suggested gifts; the list may be null.
 */
package com.dorvarex.girgir.im.data.entity.info

import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import java.io.Serializable

data class GiftGuideInfo(
    var title: String = "",
    var guideGiftList: MutableList<IMGiftInfo>? = ArrayList()
) : Serializable
