package com.dorvarex.girgir.share.api

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * The share configuration (app config key share_data): the link pages for a room and a live
 * show, and the share icon per country with the country to use.
 */
@DontProguardClass
class ShareDataBean {
    var shareRoomLinkUrl: String? = null
    var sharelinkurl: String = ""
    var multilaunage: Map<String, String> = emptyMap()
    var defaultcountry: String = ""
}
