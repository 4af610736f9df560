package com.dorvarex.girgir.activitybanner.ui

/** The blind-date room's activity banner is the voice room's banner view (one web page, its url, closed for good). */
typealias ActivityBannerView = com.duowan.voice.room.banner.view.ActivityBannerView
