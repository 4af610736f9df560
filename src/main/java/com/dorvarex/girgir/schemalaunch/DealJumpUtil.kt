package com.dorvarex.girgir.schemalaunch

import android.app.Activity
import android.net.Uri
import axis.ServiceHub
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.home.api.IHomeService
import log.LogUtil

/**
 * Where SchemeActivity hands a girgir:// URI: as the first screen the main screen opens under the
 * URI's screen; else the URI is routed at once by IUriService, over the app's screen under SchemeActivity.
 */
object DealJumpUtil {

    private const val TAG = "DealJumpUtil"
    const val SCHEME = "girgir"

    /**
     * The GirgirUriConstant a URI stands for: same host, then same path, then the one whose query
     * names share the most with the URI's (IM's subTab against IM_CHAT's uid). Null when no route
     * has the URI's host.
     */
    @JvmStatic
    fun match(uri: Uri?): GirgirUriConstant? {
        if (uri == null || uri.scheme != SCHEME) return null
        val host = uri.host ?: return null
        val path = uri.path.orEmpty()
        val names = uri.queryParameterNames
        val sameHost = GirgirUriConstant.values().filter { it.getHost() == host }
        val samePath = sameHost.filter { it.getPath().trimEnd('/') == path.trimEnd('/') }.ifEmpty { sameHost }
        return samePath.maxByOrNull { route -> Uri.parse(route.value).queryParameterNames.count { it in names } }
    }

    @JvmStatic
    fun jump(activity: Activity, uri: Uri?, isFirstActivity: Boolean, isJumpHomeWhenNoExit: Boolean) {
        val uriStr = uri?.toString().orEmpty()
        val route = match(uri)
        LogUtil.info(TAG, "jump uri:$uriStr route:$route isFirstActivity:$isFirstActivity isJumpHomeWhenNoExit:$isJumpHomeWhenNoExit")
        val homeService = ServiceHub.getService(IHomeService::class.java)
        when {
            // No URI (the launcher's start) or one no route knows: the main screen.
            route == null -> {
                if (uriStr.isNotEmpty() && !isFirstActivity && !isJumpHomeWhenNoExit) {
                    LogUtil.warn(TAG, "no route for $uriStr")
                    return
                }
                homeService?.toHome(activity, isFirstActivity = isFirstActivity)
            }
            isFirstActivity -> homeService?.toHome(activity, isFirstActivity = true, jumpFirstActivity = uriStr)
            // Over the running app the screen under SchemeActivity (which finishes at once) takes the link, so a dialog shows.
            else -> ServiceHub.getService(IUriService::class.java)?.handlerUriDirect(
                AppManager.activityStack.lastOrNull { it !== activity && !it.isFinishing && !it.isDestroyed } ?: activity, uriStr)
        }
    }
}
