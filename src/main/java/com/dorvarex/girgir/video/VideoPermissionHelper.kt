package com.dorvarex.girgir.video

import android.Manifest
import androidx.fragment.app.Fragment
import tv.athena.live.api.IDataCallback

/** The camera and microphone a seat's video needs, asked for from the room's page. */
object VideoPermissionHelper {

    /** onDataLoaded(true) once both are granted; a refusal (toasted) ends in onDataNotAvailable. */
    fun checkPermissions(fragment: Fragment, callback: IDataCallback<Boolean>) {
        val activity = fragment.activity ?: return callback.onDataNotAvailable(-1, "no activity")
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        LivePermissionHelper.requestPermissions(activity, permissions, object : IDataCallback<Boolean> {
            override fun onDataLoaded(data: Boolean) {
                if (data) callback.onDataLoaded(true) else callback.onDataNotAvailable(-1, "permission denied")
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) = callback.onDataNotAvailable(errorCode, desc)
        }, true)
    }
}
