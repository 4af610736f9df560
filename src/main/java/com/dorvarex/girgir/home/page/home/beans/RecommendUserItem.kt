package com.dorvarex.girgir.home.page.home.beans

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.home.page.home.HomeUserAdapter

/** A recommended user shown as a card. */
open class RecommendUserItem(val recommendUserInfo: GirgirUser.RecommendUserInfo) : HomeUserItem(recommendUserInfo) {
    override fun getItemType(): Int = HomeUserAdapter.getRecommendFemaleType()
}
