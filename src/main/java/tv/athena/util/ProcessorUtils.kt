package tv.athena.util

import android.os.Process
import com.dorvarex.girgir.framework.util.AppManager

/** Process helpers: this process's name. */
object ProcessorUtils {
    @JvmStatic
    fun getMyProcessName(): String = AppManager.getProcessName(Process.myPid())
}
