package com.dorvarex.girgir.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Does the host's part of a start, as Android would: the Application named in the manifest is
 * already created by Robolectric; this mounts the device's external storage, starts the launcher
 * activity (or SchemeActivity for a girgir:// deep link, as `am start -d` would), lets the main
 * looper run, launches each activity that the app starts in turn (pausing and stopping the one
 * below it), destroys each finished one, resumes the one that comes back to the top, binds the
 * services the manifest declares, and writes what the screen shows.
 */
object Host {

    init {
        // A bound service of the app is created, hands its own binder and is unbound and destroyed as
        // Android does it (Robolectric's real bound services); otherwise bindService hands a null binder.
        System.setProperty("robolectric.bindRealServices", "true")
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The activities the host started in this app, bottom first. */
    val controllers = arrayListOf<ActivityController<out Activity>>()

    /** Those of [controllers] that the host paused, and stopped, as a started one covered them. */
    private val paused = hashSetOf<ActivityController<out Activity>>()
    private val stopped = hashSetOf<ActivityController<out Activity>>()

    fun launcherIntent(uri: String?): Intent =
        if (uri.isNullOrEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName)

    /** Starts [intent] and follows the activities the app starts, at most [hops] of them. */
    fun start(intent: Intent, hops: Int = 5): Activity {
        mountExternalStorage()
        var current = launch(intent)
        repeat(hops) {
            idle()
            val next = shadowOf(app).nextStartedActivity ?: shadowOf(current).nextStartedActivity ?: return current.also { settle() }
            current = launch(next)
        }
        idle()
        settle()
        return current
    }

    /**
     * The device's external storage as Android has it mounted before an app starts: its state, and
     * the size and free space of the disk that holds its folder.
     */
    fun mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val dir = Environment.getExternalStorageDirectory()
        val blocks = { bytes: Long -> (bytes / ShadowStatFs.BLOCK_SIZE).coerceAtMost(Int.MAX_VALUE.toLong()).toInt() }
        ShadowStatFs.registerStats(dir, blocks(dir.totalSpace), blocks(dir.freeSpace), blocks(dir.usableSpace))
    }

    /** Starts [intent] over the top activity, which is paused before and stopped after, as Android does. */
    fun launch(intent: Intent): Activity {
        val info = app.packageManager.resolveActivity(intent, 0)
            ?: error("no activity in the manifest for $intent")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.activityInfo.targetActivity ?: info.activityInfo.name) as Class<Activity>
        controllers.removeAll { it.get().application !== app }
        paused.retainAll(controllers.toSet())
        stopped.retainAll(controllers.toSet())
        val below = controllers.lastOrNull { !it.get().isDestroyed }
        if (below != null && paused.add(below)) below.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        if (below != null && stopped.add(below)) below.stop()
        destroyFinished()
        return controller.get()
    }

    /** Destroys each finished activity, paused and stopped first. */
    private fun destroyFinished() {
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach {
            if (paused.add(it)) it.pause()
            if (stopped.add(it)) it.stop()
            it.destroy()
        }
    }

    /** Once the app starts nothing more: the finished activities destroyed, and the top one resumed. */
    private fun settle() {
        destroyFinished()
        val top = controllers.lastOrNull { !it.get().isDestroyed } ?: return
        if (stopped.remove(top)) top.restart()
        if (paused.remove(top)) top.resume()
        idle()
    }

    fun idle() {
        repeat(3) { ShadowLooper.idleMainLooper() }
    }

    /**
     * Lets the main looper's clock run [ms] as a device's would, a step at a time, so that what the app
     * posts with a delay (the login screen's consent dialog after a second) comes due.
     */
    fun runClock(ms: Long = 2000) {
        repeat((ms / CLOCK_STEP).toInt()) {
            Thread.sleep(5)
            ShadowLooper.idleMainLooper(CLOCK_STEP, TimeUnit.MILLISECONDS)
        }
    }

    private const val CLOCK_STEP = 100L

    /** The windows on screen, bottom first: the activity's and each dialog shown over it. */
    fun windows(activity: Activity): List<View> =
        listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }

    /** Every text the windows show. */
    fun texts(activity: Activity): List<String> =
        windows(activity).flatMap { collect(it) }.filterIsInstance<TextView>()
            .filter { it.isShown && it.text.isNotEmpty() }.map { it.text.toString() }

    private fun collect(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { collect(g.getChildAt(it)) } } ?: emptyList())

    fun dump(view: View, depth: Int = 0, out: StringBuilder = StringBuilder()): StringBuilder {
        if (view.visibility != View.VISIBLE) return out
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) runCatching { out.append(" #").append(view.resources.getResourceEntryName(view.id)) }
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        (view as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { dump(g.getChildAt(it), depth + 1, out) } }
        return out
    }

    /**
     * Writes the view tree of each window as text, and a PNG of each where native graphics draw, once the
     * clock has run a couple of seconds ([runClock]), as a user would see the screen.
     */
    fun writeScreen(activity: Activity, dir: File) {
        runClock()
        dir.mkdirs()
        val text = StringBuilder("activity ${activity.javaClass.name}\n")
        windows(activity).forEachIndexed { i, w ->
            text.append("window $i\n").append(dump(w))
            runCatching {
                val bitmap = Bitmap.createBitmap(w.width.coerceAtLeast(1), w.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                w.draw(Canvas(bitmap))
                File(dir, "window$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        File(dir, "screen.txt").writeText(text.toString())
    }
}
