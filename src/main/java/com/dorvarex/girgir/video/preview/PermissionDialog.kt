/*
 * Shows whether phone-state, camera and record-audio permissions are already granted, with a
 * confirm button and an optional camera row. Callers set the callbacks, cameraRequired and
 * setAutoDismiss before showing the dialog. Confirm runs confirmCallback, marks the dialog
 * confirmed, then dismisses it. onDismiss finishes the host activity only when finishOnDismiss is
 * set and no confirm happened. The RxPermissions instance only reads grant state and is released
 * in onDestroy.
 */
package com.dorvarex.girgir.video.preview

import android.Manifest
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.orFalse
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R
import com.tbruyelle.rxpermissions2.RxPermissions
import app.log.LogFacade
import tv.athena.live.utils.DimensUtils

/**
 * 权限校验对话框
 */
class PermissionDialog : BaseDialog() {
    companion object {
    }
    /**
     * Separates a dismissal caused by confirm from any other close, such as back or cancel.
     */
    private var confirmed = false
    /**
     * Runs just before the activity is finished on an unconfirmed close.
     */
    internal var dismissCallback: Runnable? = null
    internal var confirmCallback: Runnable? = null
    /**
     * Defaults to false, so unless it is changed an unconfirmed close leaves the activity open.
     */
    internal var finishOnDismiss: Boolean = false
    internal var cameraRequired: Boolean = true
    private var permissions: RxPermissions? = null

    /** Auto dismiss: closing the dialog leaves the page open (else a close without confirm ends it). */
    fun setAutoDismiss(autoDismiss: Boolean) {
        // The value is inverted: setAutoDismiss(true) stores false here, and setAutoDismiss(false)
        // makes an unconfirmed close finish the activity.
        finishOnDismiss = !autoDismiss
    }

    fun setOnConfirmListener(listener: Runnable) {
        confirmCallback = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On the restored path permissions stays null, and orFalse turns each null grant check
        // into false.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        } else {
            setStyle(
                STYLE_NO_TITLE,
                2131755249
            )
            permissions = RxPermissions(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131427791, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)

        if (cameraRequired){
            view.findViewById<LinearLayout>(R.id.ll_camera).show()
        } else {
            view.findViewById<LinearLayout>(R.id.ll_camera).hide()
        }

        setupViews()
    }

    private fun setupViews() {
        // Reset whenever the views are built, so an earlier confirm cannot suppress the finish on
        // a later close.
        confirmed = false
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            //在点击dismiss之前进行回调
            confirmCallback?.run()
            // Set before dismissing so that onDismiss sees it and skips finishing the activity.
            confirmed = true
            dismissAllowingStateLoss()
        }

        // Each tick is VISIBLE when its permission is granted and INVISIBLE otherwise, which keeps
        // its layout space. For example, with camera granted and audio denied, only the camera row
        // shows a tick.
        requireView().findViewById<ImageView>(R.id.iv_has_phone_permission)
            .setVisibility(
                if (permissions?.isGranted(Manifest.permission.READ_PHONE_STATE).orFalse()) View.VISIBLE else View.INVISIBLE
            )
        requireView().findViewById<ImageView>(R.id.iv_has_camera_permission)
            .setVisibility(
                if (permissions?.isGranted(Manifest.permission.CAMERA).orFalse()) View.VISIBLE else View.INVISIBLE
            )
        requireView().findViewById<ImageView>(R.id.iv_has_audio_permission)
            .setVisibility(
                if (permissions?.isGranted(Manifest.permission.RECORD_AUDIO).orFalse()) View.VISIBLE else View.INVISIBLE
            )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogFacade.info("PermissionDialog", "dialog onDismiss")
        // With finishOnDismiss true and the user closing without confirming, dismissCallback runs
        // and then the activity finishes; after a confirm, nothing more happens.
        if (finishOnDismiss && !confirmed) {
            dismissCallback?.run()
            activity?.finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Width is fixed at 300dp and height wraps content, applied once the dialog window exists.
        dialog?.window?.setLayout(DimensUtils.dp2px(300f), WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onDestroy() {
        // Drops the reference before the fragment is destroyed.
        permissions = null
        super.onDestroy()
    }

    override fun getTagName(): String {
        return "PermissionDialog"
    }

    override fun onDestroyView() {
        super.onDestroyView();
    }
}
