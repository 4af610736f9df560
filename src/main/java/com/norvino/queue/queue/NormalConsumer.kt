/*
 * Runs one background loop that, for the scene currently on screen, takes that scene's next queued
 * task and executes it on the main thread, one task at a time. Scene callbacks and lock/unlock
 * steer the loop through jobs it joins before each round: pause installs an uncompleted job that
 * start removes, and lock installs one that unlock cancels. notify lets a replacing high-priority
 * arrival cut short the task now showing.
 */
package com.norvino.queue.queue

import androidx.fragment.app.FragmentActivity
import com.norvino.queue.Priority
import com.norvino.queue.scene.IScene
import com.norvino.queue.task.Task
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import util.DialogQueueTag
import util.ResourceHelper

internal object NormalConsumer : IConsumer, ILock {
    private val tag = "${DialogQueueTag.tagPrefix()}NormalConsumer"
    private val lockJob = AtomicReference<Job>()
    private val sceneResume = AtomicReference<SceneResume>()
    private val taskQueue by lazy { DialogQueue }
    private val dispatcher by lazy { Semaphore(1) }
    private val currentTask = AtomicReference<Task>()
    private val currentScene = AtomicReference<IScene>()
    /**
     * Starts as an uncompleted job, so no task runs until the first start cancels it.
     */
    private val pendingJob = AtomicReference(Job())
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    /**
     * The loop joins this new uncompleted job before each round, so dispatching stops until unlock
     * cancels it. Cancelling the earlier lock job frees its waiters.
     */
    override suspend fun lock(cancel: Boolean) {
        lockJob.getAndSet(Job())?.cancel()
    }

    override fun pause(scene: IScene?, activity: FragmentActivity?) {
        ResourceHelper.logger.i(tag, "scene pause :$scene")
        currentScene.getAndSet(null)
        sceneResume.getAndSet(null)?.cancel()
        // Because currentScene was cleared first, a loop freed by cancelling the old job finds no
        // scene and idles one round before it meets this new job.
        pendingJob.getAndSet(Job())?.cancel()

    }

    override fun start(scene: IScene, activity: FragmentActivity?) {
        ResourceHelper.logger.i(tag, "scene start :$scene")
        currentScene.getAndSet(scene)
        // A scene that came on screen without the previous one's pause (several resumed at once)
        // ends the previous scene's wait, which its pause would otherwise leave waiting for good.
        sceneResume.getAndSet(SceneResume(scene))?.cancel()
        // Null rather than a new job lets lock() return at once while this scene is shown.
        pendingJob.getAndSet(null)?.cancel()
    }

    override suspend fun unlock() {
        lockJob.getAndSet(null)?.cancel()
    }

    fun notify(priority: Priority) {
        val task = currentTask.get()
        // Only a HIGH_REPLACE arrival interrupts, and never a task that is itself HIGH_REPLACE.
        // runBlocking makes the caller wait until the task is cleared on the main thread.
        if (priority == Priority.HIGH_REPLACE && task != null && task.priority != Priority.HIGH_REPLACE) {
            runBlocking {
                withContext(Dispatchers.Main.immediate) {
                    currentTask.getAndSet(null)?.clear("notify")//中断当前正在显示的dialog
                }
            }
        }
    }

    /**
     * join returns once a job is cancelled or complete, and is skipped when the slot is null, so a
     * round begins only when neither gate holds an active job.
     */
    private suspend fun lock() {
        lockJob.get()?.join()//等待任务锁释放之后运行
        pendingJob.get()?.join()//等待后台恢复之后运行
    }

    fun runningTask(): Task? = currentTask.get()

    override fun clean() {
        taskQueue.clear()
    }

    init {
        scope.launch {
            while (true) {
                // Any Throwable from a round is logged and the loop goes on. With one permit, only
                // one round body runs at a time.
                try {
                    dispatcher.withPermit {
                        lock()

                        currentScene.get()?.let { scene ->
                            //返回1表示场景已暂停
                            if (sceneResume.get().waitForResume() == 1) {
                                ResourceHelper.logger.i(tag, "loop pause:$scene ${currentScene.get()}")
                                return@let Unit
                            }

                            taskQueue.pollForScene(scene)?.let { task ->
                                ResourceHelper.logger.i(tag, "loop task:$task")
                                run {
                                    currentTask.getAndSet(task)
                                    // runBlocking holds this IO thread, and so the permit, until
                                    // execute finishes on the main thread, which keeps tasks
                                    // strictly one after another.
                                    val result = runBlocking {
                                        withContext(Dispatchers.Main.immediate) {
                                            task.execute()
                                        }
                                    }

                                    ResourceHelper.logger.i(
                                        tag, "loop task_end $task $result"
                                    )
                                }
                            }
                            // Cleared even when nothing was polled, so runningTask and notify see
                            // no task once the round ends.
                            currentTask.getAndSet(null)
                        } ?: runCatching {
                            ResourceHelper.logger.i(tag, "current scene is null")
                            delay(100)
                        }
                        delay(100)
                    }

                } catch (e: Throwable) {
                    ResourceHelper.logger.e(tag, "loop err ", e)
                }
            }
        }
    }

}
