package com.dorvarex.girgir.home.page.home.beans

import com.girgir.proto.nano.GirgirUser

/** A recommended man, shown to women. */
class RecommendMaleUserItem(info: GirgirUser.RecommendUserInfo) : HomeUserItem(info) {
    override fun getItemType(): Int = 1
}
