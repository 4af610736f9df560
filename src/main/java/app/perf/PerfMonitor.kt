/*
 * Samples the thread count on the main looper while a listed scene page is resumed. Sampling
 * starts on resume and is cancelled on pause or uninstall, and only one sampler runs at a time.
 */
package app.perf

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.dorvarex.girgir.framework.perf.IPerfMonitor
import com.dorvarex.girgir.framework.perf.IPerfMonitorScene
import com.dorvarex.girgir.framework.perf.PerfMonitorScene
import com.dorvarex.girgir.framework.perf.thread.IPerfReporter

/**
 * Watches the thread count while a page of one of its [scenes] is in front: every freq() seconds,
 * at most maxCount() times per visit, it hands the page's scene and the live thread count to the
 * reporter.
 */
class PerfMonitor private constructor(
    private val mode: IPerfMonitor.MonitorMode,
    private val reporter: IPerfReporter
) : IPerfMonitor, Application.ActivityLifecycleCallbacks {
    /**
     * Each page's alias() is matched against this list. Pages whose alias is not here are never
     * sampled, and an empty list samples none.
     */
    val scenes: MutableList<PerfMonitorScene> = mutableListOf()
    private val handler = Handler(Looper.getMainLooper())
    private var sampler: Runnable? = null

    companion object {
        class Builder {
            private var mode = IPerfMonitor.MonitorMode.RELEASE
            fun setMode(mode: IPerfMonitor.MonitorMode) = apply { this.mode = mode }
            fun build(reporter: IPerfReporter) = PerfMonitor(mode, reporter)
        }
    }

    override fun install(app: Application): Boolean {
        app.registerActivityLifecycleCallbacks(this)
        return true
    }

    override fun uninstall(app: Application): Boolean {
        app.unregisterActivityLifecycleCallbacks(this)
        // Cancels a pending sample so that none fires after unregistering.
        stop()
        return true
    }

    override fun onActivityResumed(activity: Activity) {
        val scene = activity as? IPerfMonitorScene ?: return
        if (scene.alias() !in scenes) return
        // Cancels any earlier page's sampler first, so only one page is sampled at a time.
        stop()
        var count = 0
        // freq() is in seconds with a floor of 1: freq 5 gives 5000 ms, and freq 0 or a negative
        // value gives 1000 ms.
        val period = scene.freq().coerceAtLeast(1) * 1000L
        sampler = object : Runnable {
            override fun run() {
                reporter.onReport(scene, Thread.activeCount())
                // The first report always happens. With maxCount 3, reports come at 1, 2 and 3
                // periods and then stop; maxCount 0 or 1 gives one report.
                if (++count < scene.maxCount()) handler.postDelayed(this, period)
            }
        }.also { handler.postDelayed(it, period) }
    }

    override fun onActivityPaused(activity: Activity) {
        // A pause of any scene page stops sampling, even a page not in scenes.
        if (activity is IPerfMonitorScene) stop()
    }

    private fun stop() {
        sampler?.let { handler.removeCallbacks(it) }
        sampler = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
