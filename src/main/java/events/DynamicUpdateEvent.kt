package events

import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DynamicShowInfo
import tv.athena.core.sly.SlyMessage

/** A dynamic changed on its detail page (likes, comments); lists show the new [dynamicShowInfo]. */
data class DynamicUpdateEvent(val dynamicShowInfo: DynamicShowInfo) : SlyMessage
