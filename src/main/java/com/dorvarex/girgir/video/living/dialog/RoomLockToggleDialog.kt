/*
 * A non-cancelable dialog fragment that collects a PIN for locking a room. Depending on its mode,
 * it either hands the PIN back to the caller or sends it to the channel API as a password change.
 * The caller sets the mode and callback before the view exists, because initViews reads the mode
 * once. Confirm, or the keyboard's Done action, passes through onClick into submitPassword, which
 * checks the network and validates the PIN before branching by mode. In edit mode the server reply
 * arrives in dataCallback, and onDestroyView clears the callback so later replies reach no caller.
 */
package com.dorvarex.girgir.video.living.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.commonresource.widget.PinEntryEditText
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxinsurance.tcqianshou.R
import com.yy.hiidostatis.defs.obj.Property
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.live.api.IDataCallback
import tv.athena.util.NetworkUtil

class RoomLockToggleDialog : BaseDialog(), View.OnClickListener {

    companion object {
        val TAG = "RoomLockToggleDialog"
        val MODE_SET = 1
        val MODE_EDIT = 2
    }

    private var rootView: View? = null
    /**
     * Receives the accepted PIN, or an empty string when the user cancels or the edit request
     * fails.
     */
    private var callback: ((password: String) -> Unit)? = null
    private var mode = MODE_SET
    /**
     * Holds the last complete PIN the widget reported. It is reset in onCreate so a reused
     * instance starts empty.
     */
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        password = ""
        isCancelable = false
        setStyle(STYLE_NO_TITLE, R.style.NoAinimationDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A transparent window background means only the inflated layout draws the dialog's shape.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView = inflater.inflate(R.layout.dialog_modify_room_password, null)
        initViews(rootView!!)
        return rootView
    }

    private fun initViews(view: View) {
        view.findViewById<TextView>(R.id.room_lock_dialog_confirm).setOnClickListener(this)
        view.findViewById<TextView>(R.id.room_lock_dialog_cancel).setOnClickListener(this)
        view.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)
                .setOnPinEnteredListener(object : PinEntryEditText.OnPinEnteredListener {
                    override fun onPinEntered(text: CharSequence?) {
                        // This fires only when the widget reports a complete PIN, so partial input
                        // leaves the earlier value in place; submitPassword compares it against
                        // the visible text.
                        password = text?.toString() ?: ""
                    }
                })
        view.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)
                .setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Pressing Done goes through onClick exactly like tapping confirm,
                        // including the analytics event. Returning false leaves the default editor
                        // action handling in place.
                        rootView?.findViewById<TextView>(R.id.room_lock_dialog_confirm)?.performClick()
                    }
                    false
                }
        // Any mode value other than MODE_SET or MODE_EDIT keeps the texts from the layout.
        when (mode) {
            MODE_EDIT -> showEditModeText()
            MODE_SET -> showSetModeText()
        }
        // Focus is requested in a posted runnable so that it runs after the view has been
        // attached.
        view.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)
                ?.post {
                    view.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget).focus()
                }
    }

    override fun onStart() {
        super.onStart()
        // The width is fixed at 280dp and the height wraps the content.
        dialog?.window?.setLayout(DensityUtil.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.room_lock_dialog_confirm -> {
                // The value "1" marks confirm and "2" marks cancel in the event's key1 property.
                postHiido("1")
                submitPassword()
            }
            R.id.room_lock_dialog_cancel -> {
                postHiido("2")
                dismiss()
                // An empty string tells the caller the user cancelled. The dialog is dismissed
                // before the callback runs.
                callback?.invoke("")
            }
        }
    }

    /**
     * Returns this so calls can be chained. It has no effect before onCreateView has set rootView.
     */
    fun showSetModeText(): RoomLockToggleDialog {
        rootView?.run {
            findViewById<TextView>(R.id.room_lock_title).text = getString(R.string.room_lock_password_mode_set_edit_title)
            findViewById<TextView>(R.id.room_lock_description).text = getString(R.string.room_lock_password_mode_set_edit_desc)
        }
        return this
    }


    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun showEditModeText(): RoomLockToggleDialog {
        rootView?.run {
            findViewById<TextView>(R.id.room_lock_title).text = getString(R.string.room_lock_password_mode_edit_title)
            findViewById<TextView>(R.id.room_lock_description).text = getString(R.string.room_lock_password_mode_set_desc)
        }
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        callback = null
    }

    /**
     * Empty input shows the empty-PIN toast, and input shorter than four characters, for example
     * "12", shows the length hint. Either case returns false.
     */
    private fun validatePassword(password: String): Boolean {
        when {
            TextUtils.isEmpty(password) -> {
                ToastUtil2.showToast(ResourceUtil.getString(R.string.room_lock_password_empty))
                return false
            }

            password.length < 4 -> {
                ToastUtil2.showToast(ResourceUtil.getString(R.string.room_lock_password_limit_hint))
                return false
            }

            else -> return true
        }
    }

    private fun submitPassword() {
        // With no network the method shows a toast and returns, leaving the dialog open.
        if (!NetworkUtil.isNetworkAvailable(requireContext())) {
            ToastUtil2.showToast(2131690778)
            return
        }
        val shownPassword = rootView?.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)?.text?.toString()
        // If the visible text no longer matches the stored PIN, for example "123" left after
        // "1234" was completed, the stored value is cleared so validation reports it as empty.
        if (shownPassword != password) {
            password = ""
        }
        if (!validatePassword(password)) {
            return
        }
        when (mode) {
            MODE_SET -> {
                // In set mode the dialog does not dismiss itself; closing it is left to the
                // caller.
                callback?.invoke(password)
            }
            MODE_EDIT -> {
                val channelId = LiveExitHelper.liveInfo.channelId
                // When channelApi is null, no request is sent and no callback follows.
                LiveExitHelper.liveInfo.channelApi?.run {
                    editChannelPassword(channelId, password, dataCallback)
                }
                Logger.i(TAG, "update room password suc")
            }
        }
    }

    fun setCallback(callback: (password: String) -> Unit) {
        this.callback = callback
    }

    override fun getTagName(): String {
        return "RoomLockToggleDialog"
    }

    private fun postHiido(login_result: String) {
        val property = Property()
        property.putString("key1", login_result)
        Axis.getService(IHiido::class.java)?.sendEvent("21701", "0013", property)
    }

    /**
     * Handles the asynchronous reply to editChannelPassword in edit mode.
     */
    private val dataCallback = object : IDataCallback<LpfChannel.EditChannelPasswordResp> {
        override fun onDataLoaded(response: LpfChannel.EditChannelPasswordResp) {
            handleResult(response)
        }

        // On failure the caller receives an empty string and a toast is shown, while the dialog
        // stays open.
        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            callback?.invoke("")
            Logger.i(TAG, "setup password failed. errorCode = $errorCode, desc = $desc")
            ToastUtil2.showToast(2131690778)
        }

        private fun handleResult(response: LpfChannel.EditChannelPasswordResp) {
            // Code 0 clears the field and passes the new PIN to the caller. Code 7 clears the
            // field, shows a toast and dismisses the dialog, allowing state loss because the reply
            // can arrive after state is saved. Any other code changes nothing.
            if (response.code == 0) {
                rootView?.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)?.setText("")
                callback?.invoke(password)
                return
            } else if (response.code == 7) {
                rootView?.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)?.setText("")
                ToastUtil2.showToast(ResourceUtil.getString(R.string.room_lock_password_original_invalidate))
                dismissAllowingStateLoss()
            }
        }
    }
}
