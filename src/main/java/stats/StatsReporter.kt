package stats

import com.yy.hiidostatis.api.HiidoSDK

/** Counts an event of the third-party sign-in in the app's statistics (Hiido). */
object StatsReporter {
    @JvmStatic
    fun report(scode: Int, uri: String, countName: String, count: Long) {
        HiidoSDK.instance().reportCount(scode, uri, countName, count)
    }
}
