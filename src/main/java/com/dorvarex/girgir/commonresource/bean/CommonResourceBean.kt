package com.dorvarex.girgir.commonresource.bean

import app.url.UrlConfig

/** Pages of the app's web site. */
object CommonResourceBean {
    @JvmStatic
    fun getPayLevelUrl(): String = UrlConfig.buildPayLevelUrl()
}

object CommonUrls {
    @JvmStatic
    fun getAppShareUrl(): String = UrlConfig.getShareListUrl()
}
