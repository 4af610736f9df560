package tv.athena.util

import android.os.Process
import com.dorvarex.girgir.framework.util.AppManager

/** Process helpers under the masked name their callers use: this process's name (娬). */
object u5163 {
    @JvmStatic
    fun 娬(): String = AppManager.getProcessName(Process.myPid())
}
