package com.duowan.appupdatelib.utils

import com.duowan.appupdatelib.AppContextHolder
import com.duowan.appupdatelib.ChannelServiceImpl
import com.duowan.appupdatelib.UpdateManager
import com.yy.hiidostatis.api.StatisContent
import java.io.File
import java.util.concurrent.Executors

/** Where update checks are sent: the update server's check path for an app id. */
object CoroutineLauncher {
    val instance get() = this

    /** The update server; a run points it elsewhere through the HTTP base setting. */
    const val HOST = "https://update-server.example"

    fun getUpdateUrl(appId: String): String = "$HOST/update/check?appid=$appId"
}

/** The update library's worker thread (file hashing off the main thread). */
object UpdateExecutor {
    val instance get() = this

    private val executor = Executors.newSingleThreadExecutor { Thread(it, "appupdate") }

    fun execute(task: Runnable) = executor.execute(task)
}

/** Reports a failed update step (505: a package whose md5 does not match) to the statistics. */
object ErrorReporter {
    val instance get() = this

    fun reportError(code: Int) {
        LoggerProxyLog.e("ErrorReporter", "update error $code")
        UpdateManager.instance.reportListener?.report(3, code)
        val content = StatisContent()
        content.put("state", 0)
        content.put("reason", code)
        ChannelServiceImpl.instance.report(content)
    }
}

/** Where downloaded packages are kept: the app's files folder, under the cache key. */
object ResourceHelper {
    val instance get() = this

    fun resolveFile(cacheKey: String, fileName: String): File {
        val dir = File(AppContextHolder.appContext.getExternalFilesDir(null) ?: AppContextHolder.appContext.filesDir, "update/$cacheKey")
        dir.mkdirs()
        return File(dir, fileName)
    }
}

internal val LoggerProxyLog get() = app.logs.LoggerProxy.instance
