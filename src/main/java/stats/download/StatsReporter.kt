/*
 * Sends app-update download and install events through whichever IReporter was registered. Event
 * names are built as appId + "/android/" + the event suffix. Until registerReporter receives a
 * non-null reporter, every report is silently dropped, so registration must come first.
 */
package stats.download

import com.duowan.appupdatelib.UpdateManager
import com.norvino.apm.reporter.api.IReporter
import java.util.Date

object StatsReporter {
    /**
     * Each read queries UpdateManager.instance; nothing is cached here.
     */
    val uid: String
        get() = UpdateManager.instance.殬()
    val appId: String
        get() = UpdateManager.instance.弐()
    val baseUrl: String
        get() = appId + "/android/"

    fun getCommonParams(): HashMap<String, String> {
        return hashMapOf("uid" to uid)
    }

    private var reporter: IReporter? = null

    fun registerReporter(reporter: IReporter?) {
        this.reporter = reporter
    }

    fun report(eventName: String, duration: Long, url: String, params: HashMap<String, String>) {
        // Every event goes out with the same return code 50600.
        reporter?.reportReturnCode(50600, eventName, duration, url, params)
    }

    fun reportDownload(startTime: Long, url: String, apkSize: String? = null) {
        // This value is elapsed wall-clock milliseconds: a startTime of 1000 with a current time
        // of 4500 gives 3500.
        val endTime = (Date().time - startTime)
        // hashMapOf builds a new map on each call, so adding apkSize never leaks into later
        // reports.
        val params = getCommonParams()
        apkSize?.let {
            params["apkSize"] = it
        }
        report(baseUrl + "download", endTime, url, params)
    }

    fun reportInstall(url: String) {
        // Install events always carry a zero duration.
        report(baseUrl + "install", 0, url, getCommonParams())
    }
}
