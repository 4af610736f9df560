// Stand-in for OkDownload's OkDownloadProvider (com.liulishuo.okdownload, not served here): the
// library keeps the app's context in it; here it hands out the app context the app holds.
package com.liulishuo.okdownload

import android.content.Context
import tv.athena.util.RuntimeInfo

object OkDownloadProvider {
    @JvmStatic
    val context: Context
        get() = RuntimeInfo.getAppContext()
}
