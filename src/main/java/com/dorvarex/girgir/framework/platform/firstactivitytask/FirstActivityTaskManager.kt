package com.dorvarex.girgir.framework.platform.firstactivitytask

import android.app.Activity

/** Work that runs when an activity started as the app's first one resumes. */
interface FirstActivityTask {
    fun execute(activity: Activity)
}

/** Holds the task that the first activity runs (see BaseActivity). */
object FirstActivityTaskManager {
    @Volatile
    private var task: FirstActivityTask? = null

    @JvmStatic
    fun setTask(task: FirstActivityTask?) {
        this.task = task
    }

    @JvmStatic
    fun getTask(): FirstActivityTask? = task
}
