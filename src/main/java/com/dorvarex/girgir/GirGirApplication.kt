package com.dorvarex.girgir

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.framework.util.AppManager
import app.log.LogcatLog
import com.dorvarex.girgir.launchtasks.AnchorTaskDispatcher
import com.dorvarex.girgir.launchtasks.DelegatingTaskCreator
import com.dorvarex.girgir.launchtasks.IAnchorTaskCreator
import com.dorvarex.girgir.launchtasks.tasks.AsyncLaunchTaskFour
import com.dorvarex.girgir.launchtasks.tasks.AsyncLaunchTaskMain
import com.dorvarex.girgir.launchtasks.tasks.SyncLaunchTaskMain
import com.norvino.queue.queue.QueueManager
import tv.athena.core.sly.Sly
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
        // The app going to the background or coming back, told on the bus (the room's keep-alive notification).
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_STOP) Sly.post(AppBackgroundForegroundEvent(event == Lifecycle.Event.ON_STOP))
        })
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
