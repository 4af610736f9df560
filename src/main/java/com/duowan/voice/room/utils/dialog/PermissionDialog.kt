/*
 * Shows a fixed-width dialog that lists phone, camera and audio permissions, with a check icon
 * beside each one RxPermissions reports as already granted, and runs confirmAction when the user
 * taps confirm. The camera row is shown or hidden from cameraRequired before the views are bound.
 * The confirmed flag links the confirm click to onDismiss. When finishOnDismiss is set, closing
 * the dialog any other way runs dismissAction and finishes the host activity, while closing it
 * through confirm does not.
 */
package com.duowan.voice.room.utils.dialog

import android.Manifest
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R
import com.tbruyelle.rxpermissions2.RxPermissions
import tv.athena.klog.api.Logger
import tv.athena.live.utils.DimensUtils

class PermissionDialog : BaseDialog() {
    var confirmAction: Runnable? = null
    private var confirmed : Boolean = false
    private var cameraRequired: Boolean = true
    private var finishOnDismiss: Boolean = false
    private var dismissAction: Runnable? = null

    private var rxPermissions: RxPermissions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation every field, including confirmAction, is back to its default, so the
        // dialog closes at once rather than appear without its callbacks; rxPermissions is not
        // created in that case.
        if(savedInstanceState != null){ // 从保存状态恢复时直接关闭
            dismissAllowingStateLoss()
            return
        }

        setStyle(STYLE_NO_TITLE, R.style.DefaultDialog)
        rxPermissions = RxPermissions(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.permission_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        if (cameraRequired) {
            view.findViewById<LinearLayout>(R.id.ll_camera)?.show()
        } else {
            view.findViewById<LinearLayout>(R.id.ll_camera)?.hide()
        }
        bindViews()
    }

    private fun bindViews() {
        // Reset on each view creation, so a dismissal only counts as confirmed after a tap in this
        // view.
        confirmed = false
        requireView().findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
            confirmAction?.run()
            // Set before dismissing, because dismissal triggers onDismiss, which reads this flag
            // to decide whether to finish the activity.
            confirmed = true
            dismissAllowingStateLoss()
        }
        // INVISIBLE keeps the icon's space in the layout when the permission is not granted.
        requireView().findViewById<ImageView>(R.id.iv_has_phone_permission)?.visibility = if (rxPermissions?.isGranted(Manifest.permission.READ_PHONE_STATE).isTrue()) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_has_camera_permission)?.visibility = if (rxPermissions?.isGranted(Manifest.permission.CAMERA).isTrue()) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_has_audio_permission)?.visibility = if (rxPermissions?.isGranted(Manifest.permission.RECORD_AUDIO).isTrue()) View.VISIBLE else View.INVISIBLE
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger.info(TAG, "dialog onDismiss")
        if(finishOnDismiss && !confirmed) {
            dismissAction?.run()
            activity?.finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Width is fixed at 300dp converted to pixels; height follows the content.
        dialog?.window?.setLayout(DimensUtils.dp2px(300f), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        rxPermissions =  null
        super.onDestroy()
    }

    override fun getTagName(): String {
        return TAG
    }

    companion object {
        const val TAG = "PermissionDialog"
    }

}
