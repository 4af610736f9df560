/*
 * Feed row wrapping a recommended user, handing its user info to the base and taking its item type
 * from HomeUserAdapterFavorDiffUtil.altViewType().
 */
package app.feed

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.home.page.home.adapter.HomeUserAdapterFavorDiffUtil

class FavorUserAltItem(data: GirgirUser.RecommendUserInfo) :
    BaseUserItem(data.userInfo) {

    /**
     * Reassigning this does not change the user held by the base.
     */
    var recommendUser: GirgirUser.RecommendUserInfo = data

    private val viewType = HomeUserAdapterFavorDiffUtil.altViewType()

    override fun getItemType(): Int {
        return viewType
    }
}
