package com.duowan.appupdatelib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/** The install intent of a package file, and whether the last install started. */
object u6350 {
    @JvmField
    val 忹 = Installer()

    class Installer internal constructor() {
        @Volatile
        var installStarted = false
            private set

        /** The system installer's intent for [apkFile]. */
        fun 娬(context: Context, apkFile: File): Intent =
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)

        fun 濶(started: Boolean) {
            installStarted = started
        }
    }
}
