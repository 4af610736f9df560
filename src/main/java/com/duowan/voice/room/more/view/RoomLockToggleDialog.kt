/*
 * Shows a non-cancelable dialog, anchored near the top of the screen, that collects a PIN of at
 * least four characters to lock a room. The mode decides what confirm does. MODE_CALLBACK hands
 * the PIN straight to the caller's callback. MODE_UPDATE sends it through ZeusRepo.setRoomPassword
 * and handles the reply in passwordCallback. Callers must set mode, room id and callback before
 * the view is created, because initView reads mode to pick the title texts. Cancel, a failed
 * request and non-zero codes other than 7 pass an empty string to the callback.
 */
package com.duowan.voice.room.more.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import axis.ServiceHub
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.repo.ZeusRepo
import com.dorvarex.girgir.commonresource.widget.PinEntryEditText
import com.dorvarex.girgir.framework.util.AppContextHolder
import tv.athena.util.common.KeyboardUtils
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.hiidostatis.defs.obj.Property
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import app.log.LogFacade
import tv.athena.live.ILiveCallback
import tv.athena.util.NetworkUtils

// 更多-房间-房间加锁
class RoomLockToggleDialog : BaseDialog(), View.OnClickListener {

    private var roomId : Long = 0

    private var callback : ((String) -> Unit)?= null

    private var rootView: View? = null

    /**
     * Holds the PIN last reported by the pin-entered listener; submitPassword clears it if the
     * field text has changed since.
     */
    private var password = ""

    /**
     * Must be set before onCreateView, or the titles shown will not match the submit behaviour.
     */
    private var mode = MODE_CALLBACK

    /**
     * A transport failure sends "" to the callback and shows a network toast, but the dialog stays
     * open so the user can retry.
     */
    private var passwordCallback = object : ILiveCallback<Lpfm2ClientChannel.SetChannelPasswordResp> {
        override fun onDataNotAvailable(reason: Int, description: String) {
            callback?.invoke("")
            LogFacade.info(TAG, "setup password failed. errorCode = $reason, desc = $description")
            ToastUtil.showToastRes(R.string.network_error)
        }

        override fun onDataLoaded(result: Lpfm2ClientChannel.SetChannelPasswordResp) {
            val baseResp = result.baseResp
            val resultCode = baseResp.code
            // On success the field is cleared and the saved password goes to the callback; nothing
            // here dismisses the dialog, so closing it is left to the callback's owner.
            if (resultCode == 0) {
                rootView?.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)?.setText("")
                callback?.invoke(password)
            } else if (resultCode == 7 || baseResp.subCode == 7) {
                rootView?.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)?.setText("")
                ToastUtil.showShortToast(AppContextHolder.getString(R.string.room_password_lock_failed))
                dismissAllowingStateLoss()
            } else {
                LogFacade.info(TAG, "setup password failed. code = $resultCode, subCode = ${baseResp.subCode}")
                callback?.invoke("")
                ToastUtil.showShortToast(AppContextHolder.getString(R.string.room_password_lock_failed))
                dismissAllowingStateLoss()
            }
        }

    }

    override fun getDialogTag(): String = TAG

    fun initView(view: View) {
        view.findViewById<TextView>(R.id.room_lock_dialog_confirm).setOnClickListener(this)
        view.findViewById<TextView>(R.id.room_lock_dialog_cancel).setOnClickListener(this)
        // Password is updated only here, not on every keystroke, so submitPassword later checks it
        // against the field text.
        view.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget).setOnPinEnteredListener {
            password = it?.toString() ?: ""
        }
        // The keyboard's Done key reuses the confirm path; returning false leaves the default
        // editor-action handling in place.
        view.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget).setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                rootView?.findViewById<TextView?>(R.id.room_lock_dialog_confirm)?.performClick()
            }
            return@setOnEditorActionListener false
        }

        // A mode value other than these two leaves the layout's default title and description.
        when (mode) {
            MODE_UPDATE -> {
                showSetPasswordTitle()
            }
            MODE_CALLBACK -> {
                showEnterPasswordTitle()
            }
        }

        // Focus is posted so it is requested on a later UI-thread pass, after the view has been
        // attached.
        view.findViewById<PinEntryEditText?>(R.id.room_lock_passworld_widget)?.post {
             view.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget).focus()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.room_lock_dialog_confirm -> {

                val hiidoProperty = Property()
                hiidoProperty.putString("key1","1")
                ServiceHub.getService(IHiido::class.java)?.sendEvent("21701", "0013", hiidoProperty)

                // 收起键盘
                view?.findViewById<PinEntryEditText?>(R.id.room_lock_passworld_widget)?.let { KeyboardUtils.hideKeyboard(it) }

                submitPassword()
            }
            R.id.room_lock_dialog_cancel -> {

                val hiidoProperty = Property()
                hiidoProperty.putString("key1","2")
                ServiceHub.getService(IHiido::class.java)?.sendEvent("21701", "0013", hiidoProperty)

                // The callback then receives "" to signal cancellation.
                dismiss()

                callback?.invoke("")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        password = ""
        // Together with the settings in onStart, this means only the buttons or a server result
        // can close the dialog.
        isCancelable=false
        setStyle(STYLE_NO_TITLE, R.style.UserCardBottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        val view = inflater.inflate(R.layout.layout_room_lock_toggle_dialog, null)
        rootView = view
        initView(view)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so a network reply that arrives after the view is gone cannot reach the caller,
        // since passwordCallback calls it with ?.
        callback = null
    }

    override fun onStart() {
        super.onStart()

        // The window is 280dp wide, and its height wraps the content.
        dialog?.window?.setLayout(ScreenUtil.dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        // With top gravity, y acts as a 130dp offset from the top edge; the gravity is set only
        // when the window attributes are non-null.
        dialog?.window?.attributes?.apply {
            y = ScreenUtil.dip2px(130)
        }?.run {
            dialog?.window?.setGravity(Gravity.TOP)
        }
    }

    // 显示输入密码页面
    fun showEnterPasswordTitle(): RoomLockToggleDialog {
        rootView?.run {
            findViewById<TextView>(R.id.room_lock_title).apply {
                text = getString(R.string.room_lock_enter_pwd_title)
            }
            findViewById<TextView>(R.id.room_lock_description).apply {
                text = getString(R.string.room_lock_enter_pwd_tips)
            }
        }
        return this
    }

    // 验证密码的合法性
    fun validatePassword(password : String):Boolean {
        // For example, "" gets the "not empty" tip, "123" gets the invalid tip, and "1234" passes.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShortToast(AppContextHolder.getString(
                    R.string.room_password_not_empty_tips))
            return false
        } else if (password.length < 4) {
            ToastUtil.showShortToast(AppContextHolder.getString(R.string.room_password_not_valid_tips))
            return false
        }
        return true
    }

    // 提交密码
    fun submitPassword(){
        // 判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            ToastUtil.showToastRes(R.string.network_error)
            return
        }
        val shownPassword = rootView?.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)?.text?.toString()
        // For example, the listener stored "1234" but the user then deleted a digit, leaving
        // "123": password becomes "", and validation reports it as empty.
        if (shownPassword != password) {
            password = ""
        }
        if(validatePassword(password)){
            // In callback mode no request is made and the dialog is not dismissed here.
            if(MODE_CALLBACK == mode)
                callback?.invoke(password)
            else if(MODE_UPDATE == mode){
                //保存数据
                ZeusRepo.setRoomPassword(roomId , password,passwordCallback)
                // This logs right after the request is sent, before any reply has arrived.
                LogFacade.info(TAG,"update room password suc")
            }

        }
    }

    // 显示设置密码页面
    fun showSetPasswordTitle(): RoomLockToggleDialog {
        rootView?.run {
            findViewById<TextView>(R.id.room_lock_title).apply {
                text = getString(R.string.room_lock_titile)
            }
            findViewById<TextView>(R.id.room_lock_description).apply {
                text = getString(R.string.room_lock_description)
            }
        }
        return this
    }

    fun setCallback(callback : (String)->Unit){
        this.callback = callback
    }

    fun setRoomId(roomId: Long) {
        this.roomId = roomId
    }

    fun setMode(mode : Int){
        this.mode = mode
    }

    companion object {

        val TAG = "RoomLockToggleDialog"

        // 密码校验模式
        val MODE_CALLBACK = 1

        // 房间密码更新模式
        val MODE_UPDATE = 2

    }
}
