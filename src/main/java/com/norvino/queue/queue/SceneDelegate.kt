package com.norvino.queue.queue

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.norvino.queue.scene.IScene
import java.lang.ref.WeakReference

/** Gives the scene of an activity that is not an [IScene] itself. */
interface ISceneProxy {
    fun sceneOf(activity: Activity): IScene?
}

/**
 * Follows the activities: the resumed activity's scene starts the consumer, its pause pauses it. The
 * resumed activity is the one the queued dialogs show over.
 */
internal object SceneDelegate : Application.ActivityLifecycleCallbacks {
    private var proxy: ISceneProxy? = null
    private var resumed: WeakReference<FragmentActivity>? = null

    val currentActivity: FragmentActivity?
        get() = resumed?.get()

    fun setSceneProxy(proxy: ISceneProxy?) {
        this.proxy = proxy
    }

    fun init(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    private fun sceneOf(activity: Activity): IScene? = proxy?.sceneOf(activity) ?: activity as? IScene

    override fun onActivityResumed(activity: Activity) {
        val scene = sceneOf(activity) ?: return
        resumed = WeakReference(activity as? FragmentActivity)
        NormalConsumer.start(scene, activity as? FragmentActivity)
    }

    override fun onActivityPaused(activity: Activity) {
        val scene = sceneOf(activity) ?: return
        if (currentActivity === activity) resumed = null
        NormalConsumer.pause(scene, activity as? FragmentActivity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
