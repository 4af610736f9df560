/*
 * Builds, without creating it on disk, a File for a named cache entry under either the app's
 * internal cache directory or an external one. getCacheDir and the two-argument getCacheFile both
 * take the external branch (internal = false).
 */
package app.cache

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import java.io.File

object CacheDirs {

    @JvmStatic
    /** The callers' other name for [getCacheFile]. */
    fun getCacheDir(context: Context, uniqueName: String): File = getCacheFile(context, uniqueName)

    fun getCacheFile(context: Context, uniqueName: String): File {
        return getCacheFile(context, false, uniqueName)
    }

    @JvmStatic
    fun getCacheFile(context: Context, internal: Boolean, uniqueName: String): File {
        val cachePath = when {
            internal -> context.cacheDir.path
            // External storage is preferred when mounted writable or not removable. A null
            // external directory falls back to the internal cache.
            isExternalStorageUsable() || !isExternalStorageRemovable() ->
                getExternalCacheDirectory(context)?.path ?: context.cacheDir.path
            else ->
                context.cacheDir.path
        }
        // Plain string join, for example cache path "/data/user/0/pkg/cache" and name "img" give
        // "/data/user/0/pkg/cache/img".
        return File(cachePath + File.separator + uniqueName)
    }

    fun isExternalStorageUsable(): Boolean {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
    }

    /**
     * Unlike isExternalStorageUsable, this also counts read-only mounted storage.
     */
    fun isExternalStorageMounted(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)
    }

    fun isExternalStorageRemovable(): Boolean {
        return Environment.isExternalStorageRemovable()
    }

    /**
     * Above Android P it returns the app-specific external cache directory. On P and below, with
     * write permission granted, it returns the external storage root itself, so cache names are
     * placed directly at that root.
     */
    fun getExternalCacheDirectory(context: Context): File? {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            context.externalCacheDir
        } else {
            if (hasWriteStoragePermission(context))
                File(Environment.getExternalStorageDirectory().path)
            else
                context.externalCacheDir
        }
    }

    fun hasWriteStoragePermission(context: Context): Boolean {
        // Checks the permission for the calling process or this app itself.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }
}
