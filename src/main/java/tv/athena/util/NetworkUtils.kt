package tv.athena.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/** Whether the device has a connected network. */
fun Context.isNetworkAvailable(): Boolean = NetworkUtils.isNetworkAvailable(this)

/** Network state of the device, read from the system services. */
object NetworkUtils {
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic fun isConnected(context: Context?): Boolean = isNetworkAvailable(context)
    @JvmStatic fun isConnectivityAvailable(context: Context?): Boolean = isNetworkAvailable(context)

    /** Whether the active connection is Wi-Fi. */
    @JvmStatic
    fun isWifi(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val info = cm.activeNetworkInfo ?: return false
        return info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /** The active connection's type (ConnectivityManager.TYPE_*), or -1 without one. */
    @JvmStatic
    fun getNetworkType(context: Context?): Int {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return -1
        val info = cm.activeNetworkInfo ?: return -1
        return if (info.isConnected) info.type else -1
    }

    /** The SIM operator as CMCC, UNICOM or CTL, else the operator code ("" without a SIM). */
    @JvmStatic
    fun getCarrierCode(context: Context?): String {
        val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""
        return when (tm.simOperator ?: "") {
            "46000", "46002", "46004", "46007", "46008" -> "CMCC"
            "46001", "46006", "46009" -> "UNICOM"
            "46003", "46005", "46011" -> "CTL"
            else -> tm.simOperator ?: ""
        }
    }
}
