package com.dorvarex.girgir.im.ui.session.data

import com.girgir.proto.nano.GirgirLiveplay

/** The banners shown above the session list (null when the request failed). */
data class IMBannerData(val bannerList: List<GirgirLiveplay.Banner>?)
