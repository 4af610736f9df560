package report

import log.LogUtil

/** Which sub tab of the dynamic tab the user chose (1-based). */
object TabReporter {
    fun reportTab(position: Int) {
        LogUtil.info("TabReporter", "dynamic tab $position selected")
    }
}
