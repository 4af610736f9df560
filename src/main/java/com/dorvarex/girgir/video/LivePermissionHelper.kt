package com.dorvarex.girgir.video

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.jxinsurance.tcqianshou.R
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback

/** The system permissions a live needs, asked for from the page that starts it. */
object LivePermissionHelper {
    private const val TAG = "LivePermissionHelper"

    /** Before going live: true once the camera and the microphone are granted. */
    fun checkBeforeLive(fragment: Fragment, callback: IDataCallback<Boolean>) {
        val activity = fragment.activity ?: return callback.onDataNotAvailable(-1, "no activity")
        requestPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), callback, true)
    }

    /** Asks for permissions; the callback gets whether all of them were granted (a refusal is toasted when showTip). */
    fun requestPermissions(
        activity: FragmentActivity,
        permissions: Array<String>,
        callback: IDataCallback<Boolean>,
        showTip: Boolean = false
    ) {
        fun result(granted: Boolean) {
            KLog.info(TAG, "requestPermissions ${permissions.joinToString()} granted $granted")
            if (!granted && showTip) ToastUtil2.showToastRes(R.string.blinddate_live_permission_denied)
            callback.onDataLoaded(granted)
        }
        val page = activity as? BaseActivity
            ?: return result(permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED })
        page.requestPermission(object : BaseActivity.PermissionCallback {
            override fun hasPermission() = result(true)

            override fun noPermission() = result(false)
        }, *permissions)
    }
}
