package market

import tv.athena.util.AppContextHolder
import tv.athena.util.JsonUtil

/** The market (distribution channel) the app was installed from: the manifest's channel. */
object MarketHelper {
    @JvmStatic
    fun getMarket(): String = AppContextHolder.context?.let { JsonUtil.getMetaData(it).getChannel() } ?: ""
}
