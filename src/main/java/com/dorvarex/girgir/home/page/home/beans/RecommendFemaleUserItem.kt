/*
 * Gives a home list item the adapter's female-recommend row type, which RecommendUserItem and
 * NearbyUserItem inherit.
 */
package com.dorvarex.girgir.home.page.home.beans

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.home.page.home.HomeUserAdapter

/** A recommended woman, shown to men. */
open class RecommendFemaleUserItem(info: GirgirUser.RecommendUserInfo) : HomeUserItem(info) {
    override fun getItemType(): Int = HomeUserAdapter.getRecommendFemaleType()
}
