/*
 * Builds one PerfMonitor in the given mode that reports through perfReporter, gives it the 1v1,
 * home and IM scenes, then installs each monitor in the list on the application.
 */
package app.perf2

import android.app.Application
import app.perf.PerfMonitor
import com.dorvarex.girgir.framework.perf.IPerfMonitor
import com.dorvarex.girgir.framework.perf.PerfMonitorScene
import com.dorvarex.girgir.framework.perf.thread.IPerfReporter

class PerfInstaller {
    companion object Installer {
        fun install(application: Application, monitorMode: IPerfMonitor.MonitorMode, perfReporter: IPerfReporter) {
            val monitors = mutableListOf<IPerfMonitor>()
            val builder = PerfMonitor.Companion.Builder()
            builder.setMode(monitorMode)
            val homeMonitor = builder.build(perfReporter)
            // Scenes are added to the built monitor before install is called on it.
            homeMonitor.scenes.addAll(listOf(PerfMonitorScene.SCENE_1V1, PerfMonitorScene.SCENE_HOME, PerfMonitorScene.SCENE_IM))
            monitors.add(homeMonitor)
            // 安装
            for (monitor in monitors) {
                monitor.install(application)
            }
        }
    }
}
