package com.norvino.queue.task

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.norvino.queue.Priority
import com.norvino.queue.queue.DialogQueue
import com.norvino.queue.queue.SceneDelegate
import com.norvino.queue.scene.IScene
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * A queued dialog: its class (or a creator), arguments, scene and priority. Run by the queue, it
 * shows the dialog over the resumed activity of its scene and ends when the dialog is gone. A task
 * with a timeout that waited longer than it in the queue is dropped; so is one whose showCondition
 * refuses the activity.
 */
class DialogTaskBuilder : Task() {
    var dialogClass: Class<out DialogFragment>? = null
        private set
    var bundle: Bundle? = null
        private set
    private var creator: (() -> DialogFragment)? = null
    private var showCondition: ((FragmentActivity) -> Boolean)? = null
    private var shown: DialogFragment? = null

    fun dialog(dialog: Class<out DialogFragment>) = apply { dialogClass = dialog }

    fun setDialog(dialog: Class<out DialogFragment>) = dialog(dialog)

    fun setDialogClass(dialog: Class<out DialogFragment>) = dialog(dialog)

    fun creator(creator: () -> DialogFragment) = apply { this.creator = creator }

    fun scene(scene: Class<out IScene>) = apply { this.scene = scene }

    @JvmName("withScene")
    fun setScene(scene: Class<out IScene>) = scene(scene)

    fun priority(priority: Priority) = apply { this.priority = priority }

    @JvmName("withPriority")
    fun setPriority(priority: Priority) = priority(priority)

    @JvmName("withTimeout")
    fun setTimeout(timeout: Long) = apply { this.timeout = timeout }

    fun showCondition(condition: (FragmentActivity) -> Boolean) = apply { showCondition = condition }

    fun bundle(bundle: Bundle?) = apply { this.bundle = bundle }

    @JvmName("withBundle")
    fun setBundle(bundle: Bundle?) = bundle(bundle)

    fun arguments(bundle: Bundle?) = bundle(bundle)

    fun build(): DialogTaskBuilder = this

    override suspend fun execute(): Boolean {
        if (timeout > 0 && System.currentTimeMillis() - createdTime > timeout) return false
        val activity = SceneDelegate.currentActivity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            // the scene left the screen meanwhile: wait for it again
            DialogQueue.offer(this)
            return false
        }
        if (showCondition?.invoke(activity) == false) return false
        val dialog = creator?.invoke() ?: dialogClass?.newInstance() ?: return false
        bundle?.let { dialog.arguments = it }
        return suspendCancellableCoroutine { cont ->
            dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && cont.isActive) cont.resume(true)
            })
            shown = dialog
            dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName)
        }
    }

    override suspend fun clear(reason: String) {
        withContext(Dispatchers.Main.immediate) {
            shown?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        }
    }

    override fun toString(): String = "DialogTask($taskId ${dialogClass?.simpleName} $priority ${scene.simpleName})"
}
