/*
 * Tracks, per task name, how many dependencies have not finished yet. start seeds these counts
 * from getDependencies and dispatches the tasks that have none. Each finished task lowers its
 * children's counts and dispatches every child that reaches zero. A latch sized to the task count
 * drives await and the onFinish call.
 */
package com.dorvarex.girgir.launchtasks

import android.os.Handler
import android.os.Looper
import android.os.Process
import com.dorvarex.girgir.launchtasks.log.LogUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs the start-up tasks in TaskSorter's order: a task starts once all of its dependencies have
 * finished, main-thread tasks on the main looper and the others on a pool of background threads.
 */
class AnchorTaskDispatcher(private val callBack: IAnchorCallBack = NoOpAnchorCallBack()) {

    private val tasks = arrayListOf<AnchorTask>()
    private val taskMap = hashMapOf<String, AnchorTask>()
    /**
     * Handed to TaskSorter.sortTasks and never written here; execute reads each finished task's
     * children from it.
     */
    private val taskChildMap = hashMapOf<String, ArrayList<AnchorTask>>()
    /**
     * Unfinished-dependency count per task name, e.g. C needing A and B starts at 2, drops to 1
     * after A, and to 0 after B, when C is dispatched.
     */
    private val pending = hashMapOf<String, Int>()
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Zero until start, so await called before start returns true at once.
     */
    private var finished = CountDownLatch(0)

    fun addTask(task: AnchorTask?): AnchorTaskDispatcher {
        task ?: return this
        tasks.add(task)
        callBack.onAdd()
        return this
    }

    fun start() {
        val sorted = TaskSorter.sortTasks(tasks, taskMap, taskChildMap)
        finished = CountDownLatch(sorted.size)
        callBack.onStart()
        sorted.forEach { pending[it.getTaskName()] = it.getDependencies()?.size ?: 0 }
        // With no tasks, execute never runs, so onFinish has to be called here.
        if (sorted.isEmpty()) callBack.onFinish()
        sorted.filter { (it.getDependencies()?.size ?: 0) == 0 }.forEach { dispatch(it) }
    }

    /** Waits until every task has run; false when the time ran out first. */
    fun await(timeoutMs: Long): Boolean = finished.await(timeoutMs, TimeUnit.MILLISECONDS)

    private fun dispatch(task: AnchorTask) {
        if (task.isRunOnMainThread()) {
            if (Looper.myLooper() == Looper.getMainLooper()) execute(task) else mainHandler.post { execute(task) }
        } else {
            executor.execute {
                // Set on every run because the cached pool reuses threads across tasks.
                Process.setThreadPriority(task.priority())
                execute(task)
            }
        }
    }

    private fun execute(task: AnchorTask) {
        LogUtils.log("AnchorTaskDispatcher", "run ${task.getTaskName()}")
        try {
            task.run()
        } finally {
            val ready = synchronized(pending) {
                taskChildMap[task.getTaskName()].orEmpty().filter { child ->
                    val left = (pending[child.getTaskName()] ?: 1) - 1
                    pending[child.getTaskName()] = left
                    left == 0
                }
            }
            // Counting down and reading the count under one lock lets just one finishing thread
            // see zero and call onFinish.
            val last = synchronized(pending) { finished.countDown(); finished.count == 0L }
            if (last) callBack.onFinish()
            // Children are dispatched outside the lock; main-thread children run inline when this
            // is already the main looper.
            ready.forEach { dispatch(it) }
        }
    }
}
