package com.dorvarex.girgir.im.data.entity

/**
 * 消息被审核拦截的原因（错误 3007 的 extraInfo["HummerCensorReason"]，JSON）
 */
data class HummerCensorReason(
    val toast: String? = null,
    val toastId: Int = 0,
    val toastSetting: String? = null
)
