package com.dorvarex.girgir.framework.dataconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * @Description 页面配置信息
 */
@DontProguardClass
data class PageConfig(
    val home: HomeConfig = HomeConfig(),
    val profile: ProfileConfig = ProfileConfig(),
    val dynamic: DynamicConfig = DynamicConfig(),
    /**
     * IM相关配置
     */
    val im: ImConfig = ImConfig(),
)
