/*
 * Wraps an optional banner list as a feed row whose item type is 12.
 */
package app.feed

import com.girgir.proto.nano.GirgirLiveplay

class BannerItem(val banners: List<GirgirLiveplay.Banner>?) : BaseListItem() {

    override fun getItemType(): Int {
        return 12
    }

}
