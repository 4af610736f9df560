package com.duowan.appupdatelib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/** The install intent of a package file, and whether the last install started. */
object ApkInstaller {
    @JvmField
    val instance = Installer()

    class Installer internal constructor() {
        @Volatile
        var installStarted = false
            private set

        /** The system installer's intent for [apkFile]. */
        fun installIntent(context: Context, apkFile: File): Intent =
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)

        fun setInstallStarted(started: Boolean) {
            installStarted = started
        }
    }
}
