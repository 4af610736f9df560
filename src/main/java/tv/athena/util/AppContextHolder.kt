package tv.athena.util

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * The app-context holder of the athena utilities. The Application calls [init] first thing; it also
 * hands the application to the framework's holder and to the other names callers read it under
 * ([RuntimeInfo], [ContextHolder]).
 */
object AppContextHolder {
    @get:JvmName("appContextValue")
    lateinit var appContext: Context

    @JvmStatic
    fun init(application: Application) {
        appContext = application
        RuntimeInfo.appContext = application
        ContextHolder.appContext = application
        com.dorvarex.girgir.framework.util.AppContextHolder.init(application)
    }

    @JvmStatic
    fun getAppContext(): Context = appContext

    @JvmStatic
    fun getApp(): Context = appContext

    @get:JvmName("contextOrNull")
    val context: Context?
        get() = if (::appContext.isInitialized) appContext else null

    @JvmStatic
    fun getContext(): Context? = context

    val sAppContext: Context get() = appContext

    val packageName: String get() = appContext.packageName

    /** The id the app reports itself under: its package name. */
    val appId: String get() = packageName

    /** Whether the app is a debuggable build (the manifest's flag). */
    val isDebuggable: Boolean
        get() = context?.let { it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 } ?: false
    val isDebug: Boolean get() = isDebuggable
    val debug: Boolean get() = isDebuggable

    /** The request code the app's settings screen is opened with (from the permission dialogs). */
    const val settingsRequestCode: Int = 0x5E7
}
