/*
 * Process-wide singleton holding app state: the application context, the root and log cache
 * directories, the debug and log switches, the build flavor, and a list of activities. The
 * activity list is kept in registration order, so its last entry is treated as the top. Callers
 * add activities with addActivity and drop them with removeActivity. The lookup methods walk that
 * list backwards from the top, skip finishing or destroyed entries, and log the list as they go.
 * Many one-line functions repeat property accessors under other names, and JvmName annotations
 * keep their JVM signatures apart. getProcessName reads a process name from procfs and does not
 * touch the rest of the object.
 */
package com.dorvarex.girgir.framework.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import tv.athena.util.FP

/**
 * The object keeps Context and Activity references in static state, which is why this lint warning
 * is suppressed.
 */
@SuppressLint("StaticFieldLeak")
object AppManager {

    private var appContextField: Context? = null

    /**
     * The JvmName renames stop the property's generated getAppContext/setAppContext from clashing
     * with the explicit functions of the same names below.
     */
    @get:JvmName("appContextValue")
    @set:JvmName("appContextValue")
    var appContext: Context
        get() {
            // Prefers a context set through the setter and otherwise falls back to ContextHolder;
            // if both are null, the !! throws NullPointerException.
            return (appContextField ?: ContextHolder.getContext())!!
        }
        set(value) {
            appContextField = value
        }

    fun getAppContext(): Context = appContext

    var rootDir: File? = null

    var logDir: File? = null

    /**
     * Only the setter is renamed, because the explicit setDebug below would otherwise share its
     * JVM signature.
     */
    @set:JvmName("debugValue")
    var debug: Boolean = false

    @get:JvmName("topActivityNameValue")
    var topActivityName: String = ""
        get() {
            // Returns an empty string whenever FP.empty reports the stored name as empty.
            return if (FP.empty(field)) "" else field
        }

    var logEnabled = true

    @get:JvmName("activityStackValue")
    val activityStack = mutableListOf<Activity>()

    @get:JvmName("flavorValue")
    @set:JvmName("flavorValue")
    var flavor: String = "findyou"

    // The callers' other names for the members above.
    fun setAppContext(context: Context) { appContext = context }
    fun setDebug(value: Boolean) { debug = value }
    fun getTopActivityName(): String = topActivityName
    fun getActivityStack(): MutableList<Activity> = activityStack
    fun getFlavor(): String = flavor
    fun setFlavor(value: String) { flavor = value }
    val buildFlavor: String get() = flavor
    val isLogEnabled: Boolean get() = logEnabled
    /**
     * Renamed because this property's getter would otherwise collide with the getTopActivity
     * function.
     */
    @get:JvmName("topActivityValue")
    val topActivity: Activity? get() = getTopActivity()
    fun getActivity(): Activity? = getTopActivity()
    fun getCurrentActivity(): Activity? = getTopActivity()
    fun getTopFragmentActivity(): FragmentActivity? = getNotDestroyedTopFragmentActivity()
    @get:JvmName("notDestroyedTopFragmentActivityValue")
    val notDestroyedTopFragmentActivity: FragmentActivity? get() = getNotDestroyedTopFragmentActivity()
    fun getnotDestroyedTopActivity(): Activity? = getNotDestroyedTopActivity()
    fun getMainPageActivity(): Activity? = findMainActivity()

    /**
     * True only for exactly one of two flavor strings, so the default flavor yields false.
     */
    fun isHoneyloveOrYouai(): Boolean {
        return flavor == "honeylove" || flavor == "youai"
    }

    fun addActivity(activity: Activity) {
        // Duplicates are ignored, so an activity keeps the position of its first registration.
        if (!activityStack.contains(activity)) {
            Logger.info("BasicConfig", "addActivity $activity")
            activityStack.add(activity)
        }
    }

    fun findMainActivity(): Activity? {
        Logger.info("BasicConfig", activityStack.toString())
        var iterator = activityStack.listIterator(activityStack.size)
        while (iterator.hasPrevious()) {
            val activity = iterator.previous()
            // Matches by toString, which by default begins with the class name. Any live activity
            // whose class name contains MainActivity qualifies, and the one nearest the top wins.
            if(!activity.isFinishing && !activity.isDestroyed && activity.toString().contains("MainActivity")) {
                return activity
            }
        }
        return null
    }

    /**
     * init basic dir
     */
    fun initRootDir(context: Context, rootDir: String) {
        // If getCacheFile returns null, rootDir becomes null; the result of mkdirs is not checked.
        var file = FileHandler.getCacheFile(context, rootDir)?.also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        this.rootDir = file
    }

    /**
     * Get Top Activity
     */
    fun getTopActivity(): Activity? {
        // Does no liveness check, so the last entry may already be finishing;
        // getNotDestroyedTopActivity skips such entries.
        Logger.info("BasicConfig", "getTopActivity ${activityStack.lastOrNull()}")
        return activityStack.lastOrNull()
    }

    /** Whether none of the app's activities is on screen. */
    fun isBackground(): Boolean =
        !ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    fun removeActivity(activity: Activity?) {
        // Accepts null; the contains guard means only registered activities are removed and
        // logged.
        if (activityStack.contains(activity)) {
            Logger.info("BasicConfig", "removeActivity $activity")
            activityStack.remove(activity)
        }
    }

    fun getNotDestroyedTopFragmentActivity(): FragmentActivity? {
        Logger.info("BasicConfig", activityStack.toString())
        var iterator = activityStack.listIterator(activityStack.size)
        var activity: FragmentActivity? = null
        while(iterator.hasPrevious()) {
            val it = iterator.previous()
            // Walks from the top down, skipping dead activities and any that are not a
            // FragmentActivity. A live plain Activity above a live FragmentActivity is therefore
            // passed over.
            if(!it.isFinishing && !it.isDestroyed && it is FragmentActivity) {
                activity = it
                break
            }
        }
        Logger.info("BasicConfig", "getNotDestroyedTopFragmentActivity $activity")
        return activity
    }

    fun getNotDestroyedTopActivity(): Activity? {
        Logger.info("BasicConfig", activityStack.toString())
        var iterator = activityStack.listIterator(activityStack.size)
        var activity: Activity? = null
        while(iterator.hasPrevious()) {
            val it = iterator.previous()
            if(!it.isFinishing && !it.isDestroyed) {
                activity = it
                break
            }
        }
        Logger.info("BasicConfig", "getNotDestroyedTopActivity $activity")
        return activity
    }


    fun setLogDir(context: Context, dir: String) {
        try {
            logDir = FileHandler.getCacheFile(context, dir)
            // If mkdirs fails, logDir still points at the missing directory. Any exception,
            // including a null from getCacheFile reaching !!, is only logged.
            if (!logDir!!.exists()) {
                if (!logDir!!.mkdirs()) {
                    Logger.info("BasicConfig", "Can't create log dir ${logDir!!}")
                    return
                }
            }
        } catch (e: Exception) {
            Logger.errorWithCause("BasicConfig", "Set log dir error", e)
        }
    }

    fun getProcessName(pid: Int): String {
        var reader: BufferedReader? = null
        var processName = ""
        try {
            // cmdline holds the process arguments separated and ended by NUL bytes, so with no
            // newline present readLine returns the whole content.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            processName = reader.readLine()
            // Trimming every character up to the space character also strips the trailing NUL
            // bytes, leaving the bare name.
            processName = if (TextUtils.isEmpty(processName)) "" else processName.trim({ it <= ' ' })
            "getProcessName =$processName"
        } catch (e: java.lang.Exception) {
            Log.e("BasicConfig", "getProcessName read is fail. exception=$e")
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                Log.e("BasicConfig", "getProcessName close is fail. exception=$e")
            }
        }
        // On any read error the result stays the empty string.
        return processName
    }
}
