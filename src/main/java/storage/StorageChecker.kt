package storage

import android.content.Context
import android.os.Environment
import android.os.StatFs

/** Free space on the external storage, and whether a storage toast may be shown now. */
object StorageChecker {
    /** Free megabytes on the external storage (0 when it cannot be read). */
    fun getFreeSpaceMb(): Long = try {
        StatFs(Environment.getExternalStorageDirectory().path).availableBytes / (1024 * 1024)
    } catch (e: Exception) {
        0L
    }

    /** A toast is shown only while the app has a resumed screen to show it over. */
    fun shouldShowToast(context: Context?): Boolean = context != null && com.dorvarex.girgir.framework.util.AppManager.getTopActivity() != null
}
