package com.duowan.appupdatelib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/** The install intent of a package file, and whether the last install started. */
object ApkInstaller {
    @JvmField
    val instance = Installer()

    class Installer internal constructor() {
        @Volatile
        var installStarted = false
            private set

        /** The system installer's intent for [apkFile]; from Android 7 on, the file goes out through the app's FileProvider. */
        fun installIntent(context: Context, apkFile: File): Intent =
            Intent(Intent.ACTION_VIEW).setDataAndType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(context, context.packageName + ".update.provider", apkFile) else Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)

        fun setInstallStarted(started: Boolean) {
            installStarted = started
        }
    }
}
