package stats

import com.yy.hiidostatis.api.HiidoSDK

/** Counts an event of the sign-in flow in the app's statistics (Hiido). */
object Stats {
    @JvmStatic
    fun event(scode: Int, uri: String, countName: String, count: Long) {
        HiidoSDK.instance().reportCount(scode, uri, countName, count)
    }
}
