/*
 * Checks and requests runtime permissions through one shared instance and reports every outcome to
 * all registered listeners rather than to the caller. requestPermissions answers at once when
 * nothing is missing or no fragment manager can be used. Otherwise it adds a headless
 * PermissionAskFragment, whose onRequestPermissionsResult calls dispatch on the shared instance.
 * Listeners must be registered before the request and tell results apart by requestCode. The
 * companion also opens the system settings page of an app.
 */
package com.dorvarex.girgir.commonresource.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runtime permission requests: the answer of each request goes to every registered
 * [OnPermissionResult]. Permissions granted already are answered at once; the others are asked
 * through a hidden fragment of the activity, which receives the system's answer.
 */
class PermissionUtil private constructor() {

    interface OnPermissionResult {
        fun hasPermission(requestCode: Int)

        fun noPermission(requestCode: Int, neverAskAgain: Boolean)
    }

    /**
     * Copy-on-write, so a listener can unregister itself while being notified without disturbing
     * the loop.
     */
    private val listeners = CopyOnWriteArrayList<OnPermissionResult>()

    fun registerResultListener(listener: OnPermissionResult) {
        // addIfAbsent keeps one listener from being added, and so told, twice.
        listeners.addIfAbsent(listener)
    }

    fun unregisterResultListener(listener: OnPermissionResult) {
        listeners.remove(listener)
    }

    fun requestPermissions(activity: Activity?, requestCode: Int, vararg permissions: String) {
        if (activity == null) return
        // Only permissions not yet granted are asked for. With camera granted and microphone not,
        // only microphone is requested.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listeners.forEach { it.hasPermission(requestCode) }
            return
        }
        val fm = (activity as? FragmentActivity)?.supportFragmentManager
        // A non-FragmentActivity or a saved state rules out commitNow, so the request is reported
        // as denied, but not for good.
        if (fm == null || fm.isStateSaved) {
            listeners.forEach { it.noPermission(requestCode, false) }
            return
        }
        // Reuses the fragment found by tag, so repeated requests share one headless fragment;
        // commitNow attaches a new one before requestPermissions is called on it.
        val asker = (fm.findFragmentByTag(ASKER_TAG) as? PermissionAskFragment) ?: PermissionAskFragment().also {
            fm.beginTransaction().add(it, ASKER_TAG).commitNow()
        }
        @Suppress("DEPRECATION")
        asker.requestPermissions(missing.toTypedArray(), requestCode)
    }

    internal fun dispatch(fragment: Fragment, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty grantResults counts as denied, not granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            listeners.forEach { it.hasPermission(requestCode) }
        } else {
            // A denied permission whose rationale may not be shown was refused for good.
            val neverAsk = permissions.indices.any {
                // For example, with two permissions where the second is denied and its rationale
                // may not be shown, neverAsk is true for every listener.
                grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED &&
                    !fragment.shouldShowRequestPermissionRationale(permissions[it])
            }
            listeners.forEach { it.noPermission(requestCode, neverAsk) }
        }
    }

    /** The hidden fragment that asks for permissions and hands the answer on. */
    class PermissionAskFragment : Fragment() {
        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            getInstance().dispatch(this, requestCode, permissions, grantResults)
        }
    }

    companion object {
        private const val ASKER_TAG = "PermissionUtil.asker"
        private val shared by lazy { PermissionUtil() }

        @JvmStatic
        fun getInstance(): PermissionUtil = shared

        /** Opens the system settings page of this app. */
        @JvmStatic
        fun openAppSettings(activity: Activity?, requestCode: Int) {
            activity ?: return
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            // A failure to start the settings screen is swallowed and nothing is reported.
            runCatching { activity.startActivityForResult(intent, requestCode) }
        }

        @JvmStatic
        fun openAppSettings(activity: Activity?, context: Context?) = gotoPermissionSetting(activity, context?.packageName)

        /** Opens the system settings page of [packageName]. */
        @JvmStatic
        fun gotoPermissionSetting(activity: Activity?, packageName: String?) {
            activity ?: return
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName ?: activity.packageName, null))
            runCatching { activity.startActivity(intent) }
        }
    }
}
