/*
 * Outside production builds, this counts how many RPC contexts are sent while a monitoring window
 * is open, and how many of them repeat. A window opens for 5000 ms on login success, or when a
 * created activity's scene is listed in scenes. It closes on timeout, when that activity is
 * destroyed, or, for all windows at once, on logout or kick-out. Activity callbacks and RPC sends
 * are posted to one HandlerThread, where countRpcContext adds each context to every open JobEntry
 * in jobs.
 */
package com.dorvarex.girgir.service.perf

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import app.env.EnvManager
import log.LogUtil
import com.dorvarex.girgir.framework.perf.IPerfMonitor
import com.dorvarex.girgir.framework.perf.IPerfMonitorScene
import com.dorvarex.girgir.framework.perf.PerfMonitorScene
import com.dorvarex.girgir.service.LoginSuccessReqEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import event.KickOutEvent
import event.LogoutEvent

/**
 * 检查活动场景是否发出了重复的rpc请求
 */
class GirGirRpcSceneMonitor : IPerfMonitor, GirGirRpcMonitor.GirGirRpcListener, Application.ActivityLifecycleCallbacks {

    /**
     * When false, init skips subscribing and starting the thread, handler stays null, and every
     * handler?. call below does nothing.
     */
    private val enabled = EnvManager.isNonProduction()

    /**
     * Only scenes listed here open a window; the notify methods ignore aliases of other
     * IPerfMonitorScene activities.
     */
    val scenes = mutableListOf<PerfMonitorScene>()

    private val handlerThread: Lazy<HandlerThread> = lazy { HandlerThread(TAG) }
    private val handlerThreadSelf: HandlerThread get() = handlerThread.value

    /**
     * Set in init only when enabled, on handlerThread's looper, so posted work runs in order on
     * that one thread.
     */
    private var handler: Handler? = null

    /**
     * Open windows keyed by the tag from buildJobTag; an entry leaves the map when its 5000 ms
     * runnable fires, or when stopJob or stopAllJobs runs.
     */
    private val jobs = ConcurrentHashMap<String, JobEntry>()


    init {
        if(enabled) {
            Sly.subscribe(this)
            GirGirRpcMonitor.instance.setListener(this)
            handlerThreadSelf.start()
            handler = Handler(handlerThreadSelf.looper)
        }
    }

    override fun install(application: Application): Boolean {
        if(!enabled){
            return true
        }
        // Unregistering first keeps a repeated install from registering the callbacks twice.
        uninstall(application)
        application.registerActivityLifecycleCallbacks(this)
        return true
    }

    override fun uninstall(application: Application): Boolean {
        if(!enabled){
            return true
        }
        application.unregisterActivityLifecycleCallbacks(this)
        return true
    }

    override fun onActivityCreated(page: Activity,  savedInstanceState: Bundle?) {

        if (page is IPerfMonitorScene){
            val alias = page.alias()
            // The alias is read on the calling thread, while the scene bookkeeping runs on the
            // monitor thread.
            handler?.post { notifySceneCreated(alias) }
        }

    }

    override fun onActivityDestroyed(page: Activity) {
        if (page is IPerfMonitorScene){
            val alias = page.alias()
            handler?.post { notifySceneDestroyed(alias) }
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity,  outState: Bundle) {
    }

    @MessageBinding
    fun onKickOutEvent(event: KickOutEvent) {
        if(!enabled){
            return
        }
        stopAllJobs()
    }

    @MessageBinding
    fun onLoginSuccessReqEvent(event: LoginSuccessReqEvent) {
        if(!enabled){
            return
        }
        // The login window uses the tag rpc_perf_login_check_tag; a second login within 5000 ms
        // replaces it with a fresh, zeroed entry.
        startJob(buildJobTag("login_check_tag"))
    }

    @MessageBinding
    fun onLogout(event: LogoutEvent) {
        if(!enabled){
            return
        }
        stopAllJobs()
    }

    override fun onRpcSend(context: String) {
        if(!enabled){
            return
        }
        handler?.post {
            countRpcContext(context)
        }
    }

    private fun startJob(tag: String) {
        LogUtil.info(tag, "=====start=====")

        val job = Runnable {
            LogUtil.info(tag, "=====stop=====")
            jobs.remove(tag)
        }
        // put returns the entry being replaced; cancelling its timeout stops the old runnable from
        // removing the new entry before its own 5000 ms are up.
        jobs.put(tag, JobEntry(tag, job))?.let { handler?.removeCallbacks(it.job) }
        handler?.postDelayed(job, 5000)
    }

    /**
     * For example, a scene named X gives rpc_perf_X, the same tag notifySceneDestroyed rebuilds to
     * find that window.
     */
    private fun buildJobTag(confirmId: String): String {
        return "rpc_perf_$confirmId"
    }

    private fun stopJob(scene: String) {
        LogUtil.info(TAG, "force stopJob:$scene ")
        // Does nothing when the tag has no open window, for example one that already timed out.
        val entry = jobs.remove(scene)
        if (null != entry) {
            handler?.removeCallbacks(entry.job)
        }
    }

    private fun stopAllJobs() {
        // Posted rather than run at once, so RPC sends already queued are still counted before the
        // windows are cleared.
        handler?.post {
            LogUtil.info(TAG, "stopAllJobs ")
            jobs.forEach {
                handler?.removeCallbacks(it.value.job)
            }
            jobs.clear()
        }

    }

    private fun countRpcContext(context: String) {
        // contexts are grouped by the part before the first underscore
        val key = context.split("_")[0]
        // Every open window counts the context, and with none open nothing is recorded. For
        // example, contexts a_1, a_2 and b in one window leave ctxList as [a, b], count at 3 and
        // dupCount at 1, and only a_2 is logged as a warning.
        jobs.forEach { entry ->
            val job = entry.value
            val isDup = job.ctxList.contains(key)
            val ctxDupCount: Int
            if (isDup) {
                ctxDupCount = job.dupCount.incrementAndGet()
            } else {
                job.ctxList.add(key)
                ctxDupCount = job.dupCount.get()
            }
            val count = job.count.incrementAndGet()
            if (isDup) {
                LogUtil.warn(
                    job.tag,
                    "count:$count ,isDup=$isDup ctxDupCount:${ctxDupCount} Context=$context"
                )
            } else {
                LogUtil.info(
                    job.tag,
                    "count:$count ,isDup=$isDup ctxDupCount:${ctxDupCount} Context=$context"
                )
            }

        }
    }

    /**
     * A deferred job
     * @param tag: job tag
     * @param job: deferred job
     */
    class JobEntry(
        var tag: String, val job: Runnable,
        var ctxList: MutableList<String> = mutableListOf<String>(),
        var count: AtomicInteger = AtomicInteger(0),
        var dupCount: AtomicInteger = AtomicInteger(0)
    )


    /**
     * If the scene is created again while its window is open, the window restarts and its counts
     * start over from zero.
     */
    private fun notifySceneCreated(alias: PerfMonitorScene) {
        val tag = buildJobTag(alias.name)
        if (!scenes.contains(alias)) {
            return
        }
        if (jobs.containsKey(tag)) {
            stopJob(tag)
        }
        startJob(tag)
        LogUtil.info(TAG, "notifyMonitorSceneCreated $alias start")
    }

    /**
     * Closes the scene's window before its 5000 ms timeout; counts already logged stay in the log.
     */
    private fun notifySceneDestroyed(alias: PerfMonitorScene) {
        if (!scenes.contains(alias)) {
            return
        }
        stopJob(buildJobTag(alias.name))
        LogUtil.info(TAG, "notifyMonitorSceneDestroyed $alias start")
    }

    companion object {
        private const val TAG = "GirGirRpcPerfMonitor"
    }

}
