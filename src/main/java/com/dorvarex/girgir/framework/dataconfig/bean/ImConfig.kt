package com.dorvarex.girgir.framework.dataconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * @Description IM配置
 */
@DontProguardClass
data class ImConfig(
    val im_avatarStyle: Int = 1,
    val im_customIconUrl: String = "",
    val im_groupChatIconUrl: String = "",
    val im_recentVisitorIconUrl: String = "",
    val im_unReceiverReplyIconUrl: String = "",
)
