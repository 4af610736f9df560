/*
 * Runs one version check. The request is posted as JSON through the helper's network service on
 * the library's single worker thread, the helper parses the answer, and the result comes back on
 * the main thread. Exactly one of findNewVersion or noNewVersion follows, and then onAfterCheck.
 * With no network service, only onAfterCheck runs, at once and on the caller's thread.
 */
package com.duowan.appupdatelib.defaultimp

import android.os.Handler
import android.os.Looper
import com.duowan.appupdatelib.LoggerProxy
import com.duowan.appupdatelib.bean.RequestEntity
import com.duowan.appupdatelib.listener.IUpdateChecker
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.utils.UpdateExecutor
import com.google.gson.Gson

/**
 * Posts the check to the update server off the main thread and answers on the main thread: a
 * version newer than the installed one is offered (findNewVersion), anything else is no update.
 */
class DefaultUpdateChecker : IUpdateChecker {
    private val handler = Handler(Looper.getMainLooper())

    override fun checkVersion(url: String, request: RequestEntity, helper: IUpdateHelper) {
        val service = helper.networkService
        if (service == null) {
            LoggerProxy.instance.e(TAG, "no network service, check skipped")
            helper.onAfterCheck()
            return
        }
        UpdateExecutor.instance.execute(Runnable {
            // A network or parse exception becomes null, which the main-thread step treats as no
            // new version.
            val entity = try {
                helper.parseJson(service.post(url, Gson().toJson(request)))
            } catch (e: Exception) {
                LoggerProxy.instance.e(TAG, "check failed: $e")
                null
            }
            handler.post {
                if (entity != null && isNewer(entity.ver, request.sourceVersion)) {
                    helper.findNewVersion(entity, helper)
                } else {
                    LoggerProxy.instance.i(TAG, "no new version (offered ${entity?.ver}, installed ${request.sourceVersion})")
                    (helper as? com.duowan.appupdatelib.UpdateHelper)?.checking = false
                    helper.noNewVersion(helper)
                }
                helper.onAfterCheck()
            }
        })
    }

    companion object {
        private const val TAG = "DefaultUpdateChecker"

        /** Whether dotted version [offered] is above [installed], part by part ("1.10.0" > "1.9.3"). */
        fun isNewer(offered: String?, installed: String): Boolean {
            if (offered.isNullOrEmpty()) return false
            // Each part counts only its leading digits, and a part with none counts as 0. "1.10.0"
            // gives 1,10,0 and "1.9.3" gives 1,9,3, so the loop stops at 10 against 9 and answers
            // true.
            val a = offered.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            val b = installed.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            // The shorter version is padded with zeros, so "1.2" against "1.2.0" is equal and not
            // newer.
            for (i in 0 until maxOf(a.size, b.size)) {
                val x = a.getOrElse(i) { 0 }
                val y = b.getOrElse(i) { 0 }
                if (x != y) return x > y
            }
            return false
        }
    }
}
