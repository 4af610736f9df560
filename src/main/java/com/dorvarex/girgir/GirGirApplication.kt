package com.dorvarex.girgir

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dorvarex.girgir.framework.util.AppManager
import app.log.LogcatLog
import com.dorvarex.girgir.launchtasks.AnchorTaskDispatcher
import com.dorvarex.girgir.launchtasks.DelegatingTaskCreator
import com.dorvarex.girgir.launchtasks.IAnchorTaskCreator
import com.dorvarex.girgir.launchtasks.tasks.AsyncLaunchTaskFour
import com.dorvarex.girgir.launchtasks.tasks.AsyncLaunchTaskMain
import com.dorvarex.girgir.launchtasks.tasks.SyncLaunchTaskMain
import com.norvino.queue.queue.QueueManager
import tv.athena.util.AppContextHolder

/**
 * The app's Application: holds the app context for the code that reads it, installs the log, then runs the launch
 * tasks in TaskSorter's order through the AnchorTaskDispatcher.
 */
open class GirGirApplication : Application() {

    val launchDispatcher = AnchorTaskDispatcher()

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
        LogcatLog.install()
        registerActivityLifecycleCallbacks(ActivityStackKeeper)
        QueueManager.init(this)
        val creator = DelegatingTaskCreator(object : IAnchorTaskCreator {
            override fun createTask(taskName: String) = when (taskName) {
                SyncLaunchTaskMain.TAG -> SyncLaunchTaskMain()
                AsyncLaunchTaskMain.getTag() -> AsyncLaunchTaskMain()
                AsyncLaunchTaskFour.taskName -> AsyncLaunchTaskFour()
                else -> null
            }
        })
        listOf(SyncLaunchTaskMain.TAG, AsyncLaunchTaskMain.getTag(), AsyncLaunchTaskFour.taskName)
            .forEach { launchDispatcher.addTask(creator.createTask(it)) }
        launchDispatcher.start()
    }
}

/** Keeps AppManager's activity stack, which getTopActivity() reads (e.g. to show an incoming call's invite). */
private object ActivityStackKeeper : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = AppManager.addActivity(activity)
    override fun onActivityDestroyed(activity: Activity) = AppManager.removeActivity(activity)
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
