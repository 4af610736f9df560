package com.dorvarex.girgir.im.ui.chat.bean

/**
 * The images of the rights that certification brings (AppConfigKey.AUTH_RIGHTS_CONFIG, JSON):
 * for real-name and face identity together, real-name only, face identity only.
 */
data class AuthRightsConfig(
    val allAuthRights: String? = null,
    val realNameRights: String? = null,
    val identifyRights: String? = null
)
