package app.constants

import android.os.Build
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.service.ICommonHeader

/**
 * The common headers of the requests to the servers: app version, OS and device. They are built
 * on each read, so a later app context is picked up. The RPC channel gets no extra route args;
 * the revenue requests carry the same headers.
 */
class ChannelServiceImpl : ICommonHeader {

    override val commonHeader: Map<String, String>
        get() {
            val header = LinkedHashMap<String, String>()
            header["X-AppVer"] = appVersion()
            header["X-OsType"] = "android"
            header["X-OsVersion"] = Build.VERSION.RELEASE ?: ""
            header["X-DeviceType"] = Build.MANUFACTURER ?: ""
            return header
        }

    override val commonRouteArgs: Map<String, String>
        get() = emptyMap()

    override fun getCommonRevenueHeader(): Map<String, String>? = commonHeader

    private fun appVersion(): String {
        val context = AppContextHolder.getContext() ?: return ""
        return runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: ""
    }
}
