package tv.athena.util

import android.os.Process
import com.dorvarex.girgir.framework.util.AppManager

/** This process's name. */
object CurrentProcess {
    @JvmStatic
    fun getName(): String = AppManager.getProcessName(Process.myPid())
}
