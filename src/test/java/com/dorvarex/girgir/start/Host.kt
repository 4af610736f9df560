package com.dorvarex.girgir.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Does the host's part of a start, as Android would: the Application named in the manifest is
 * already created by Robolectric; this starts the launcher activity (or SchemeActivity for a
 * girgir:// deep link, as `am start -d` would), lets the main looper run, launches each activity
 * that the app starts in turn, and writes what the screen shows.
 */
object Host {

    val app: Application get() = RuntimeEnvironment.getApplication()

    val controllers = arrayListOf<ActivityController<out Activity>>()

    fun launcherIntent(uri: String?): Intent =
        if (uri.isNullOrEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName)

    /** Starts [intent] and follows the activities the app starts, at most [hops] of them. */
    fun start(intent: Intent, hops: Int = 5): Activity {
        var current = launch(intent)
        repeat(hops) {
            idle()
            val next = shadowOf(app).nextStartedActivity ?: shadowOf(current).nextStartedActivity ?: return current
            current = launch(next)
        }
        idle()
        return current
    }

    fun launch(intent: Intent): Activity {
        val info = app.packageManager.resolveActivity(intent, 0)
            ?: error("no activity in the manifest for $intent")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.activityInfo.targetActivity ?: info.activityInfo.name) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    fun idle() {
        repeat(3) { ShadowLooper.idleMainLooper() }
    }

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

    /** Writes the view tree of each window as text, and a PNG of each where native graphics draw. */
    fun writeScreen(activity: Activity, dir: File) {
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
