package tv.athena.share.impl

import com.yy.hiidostatis.api.HiidoSDK
import share.ShareLog

/** Counts each share step (click, suc, fail, cancel) per product in the statistics SDK. */
internal object ShareReporter {
    fun report(moduleId: Int, uri: String, countName: String, count: Long) {
        ShareLog.info("ShareReporter", "report $moduleId $uri $countName $count")
        HiidoSDK.instance().reportCount(moduleId, uri, countName, count)
    }
}
