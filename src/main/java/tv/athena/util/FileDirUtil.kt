package tv.athena.util

import android.content.Context
import java.io.File

object FileDirUtil {
    /** The app's log folder (files/logs), made if missing. */
    @JvmStatic
    fun getLogDir(context: Context): File = File(context.filesDir, "logs").apply { mkdirs() }
}
