/*
 * A floating dialog pinned to the top of a full-screen window that shows a friend's nickname and
 * avatar, lets the user greet them, and closes itself after a five-second countdown. onCreate
 * reads the target user from the arguments, and onViewCreated picks a layout by the current user's
 * gender: gender 0 gets a text input with the intimacy value, and any other value gets a hello
 * button that first runs real-identity verification. A global layout listener detects the soft
 * keyboard, pausing the countdown while it is up and restarting it when it closes. Closing goes
 * through exitDialog, whose slide-out animation dismisses the fragment when it ends.
 */
package com.dorvarex.girgir.home.oldfriend

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.CountDownTask
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.SoftKeyboardSizeWatchLayout
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.onSingleClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.profile.api.IUserService
import com.yy.hiidostatis.defs.obj.Property
import axis.ServiceHub
import app.log.LogFacade.logi
import kotlinx.android.synthetic.main.home_old_friend_float_dialog.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *  老友记 float dialog
 */

@SuppressLint("SetTextI18n")
class OldFriendFloatDialog : BaseDialog(), CountDownTask.Callback, SoftKeyboardSizeWatchLayout.OnResizeListener {

    /**
     * used to monitor dialog dismiss event
     */
    private var dismissListener: (() -> Unit)? = null

    /**
     * Bottom of the visible frame captured on the first layout pass and used as the keyboard-free
     * baseline; 0 means it has not been captured yet.
     */
    private var screenBottom = 0
    private var intimacyValue = 0L
    private var targetUid = 0L
    private var nickName = ""
    private var avatarUrl = ""
    /**
     * Loaded lazily on first use through requireContext, so it must not be touched before the
     * fragment is attached.
     */
    private val viewOutAnimation by lazy { AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_from_top) }
    private val viewInAnimation by lazy { AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_from_top) }
    /**
     * With the 1000 ms interval below, the dialog stays up for about five seconds unless the
     * keyboard or input focus pauses it.
     */
    private val countDownSeconds: Int = 5
    private val countDownInterval: Long = 1000
    private val countDownTask = CountDownTask(countDownSeconds, countDownInterval)

    private var viewModel: OldFriendViewModel? = null
    private var rootView: View? = null
    private var keyboardHeight: Int = 0
    /**
     * Keyboard height from the previous layout pass, so that keyboard callbacks fire only when the
     * height changes.
     */
    private var lastKeyboardHeight: Int = 0
    private var softKeyboardShown: Boolean = false

    override fun countDownStart(target: String?) {
    }

    override fun countDown(time: Int, target: String?) {
        logi(TAG, "counting down $time")
    }

    /**
     * The timeout path to closing, which runs the same exit animation as the close and send
     * buttons.
     */
    override fun countDownFinish(target: String?) {
        logi(TAG, "count down finish, dismiss the dialog.")
        exitDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Argument values, when present, overwrite anything set by updateUserInfo; missing keys
        // fall back to 0 or an empty string.
        arguments?.apply {
            targetUid = getLong("uid", 0)
            nickName = getString("nickName", "")
            avatarUrl = getString("avatarUrl", "")
            intimacyValue = getLong("intimacyValue", 0)

            // A missing intimacy key reaches the cache as -1, while the displayed field gets 0.
            ServiceHub.getService(IIMChatService::class.java)?.updateUserIntimacyCache(
                targetUid, getLong("intimacyValue", -1)
            )
        }

        // setStyle only takes effect before the dialog is created, which is why it is called here
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.old_friend_float_window_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Back presses and outside taps cannot close the dialog, so it closes only through the
            // close button, a send, or the countdown.
            this@OldFriendFloatDialog.isCancelable = false
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The show event is reported whenever the Dialog object is created, so recreating the
            // fragment reports it again.
            reportDialogShow()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.home_old_friend_float_dialog, container, false)
        return rootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing the listener stops a pending onAnimationEnd from calling dismiss again; the
        // countdown is then detached so no more ticks arrive.
        viewOutAnimation.setAnimationListener(null)
        dismissListener?.invoke()
        countDownTask.detach()
    }

    override fun getDialogTag(): String = TAG

    /**
     * Reached from onGlobalLayoutChanged when the measured keyboard height drops to 0.
     */
    override fun onSoftClose() {
        logi(TAG, "onSoftClose")
        // 关闭键盘，重新开始计时
        dismissInput()
    }

    override fun onSoftPop(height: Int) {
        logi(TAG, "onSoftPop")
        // 弹出键盘，停止计时

        countDownTask.stop()
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen, so where the content sits depends on the layout inside it.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setGravity(Gravity.TOP)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model must exist before any hello button can be tapped, because
        // sendRandomHelloMessage reads it.
        viewModel = ViewModelProviders.of(this).get(OldFriendViewModel::class.java)
        initViews()
        // Posted so the enter animation runs after the first layout pass.
        rootView?.post { startEnterAnimation() }
        // startCountDown only registers this class as the callback, so it has to come before
        // start.
        startCountDown()
        countDownTask.start()
    }

    override fun show(activity: FragmentActivity?) {
        // isAdded blocks a second show of the same instance; exceptions from the fragment manager
        // are caught and printed.
        if (isAdded || activity == null) return
        try {
            show(activity.supportFragmentManager, getDialogTag())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    private fun reportDialogShow() {
        ServiceHub.getService(IHiido::class.java)?.sendEvent("30201", "0017")
    }

    private fun startEnterAnimation() {
        // Guards the posted runnable, which can run after the fragment has been detached.
        if (!isAdded) return
        old_friend_dialog_content.startAnimation(viewInAnimation)
    }

    private fun startExitAnimation() {
        if (!isAdded) return
        old_friend_dialog_content.startAnimation(viewOutAnimation)
    }

    private fun startCountDown() {
        countDownTask.setCallback(this)
    }

    /**
     * 隐藏键盘输入框,并重新开始计时
     */
    private fun dismissInput() {
        old_friend_float_dialog_message_et?.clearFocus()
        countDownTask.start()
    }

    private fun initViews() {
        bindExitAnimationListener()
        // 区分男女主站
        val gender = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 2
        initBaseView()
        if (gender == 0) {
            initFemaleStyle()
        } else {
            initMaleStyle()
        }
    }

    private fun bindExitAnimationListener() {
        viewOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Allowing state loss lets the dismiss go through even if the activity state was
                // saved during the animation.
                dismissAllowingStateLoss()
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
    }

    private fun initBaseView() {
        this@OldFriendFloatDialog.rootView?.findViewById<TextView>(R.id.old_friend_online_tips)?.text =
            buildOnlineTips(nickName)

        this@OldFriendFloatDialog.rootView?.findViewById<AvatarView>(R.id.old_friend_float_avatar)
            ?.apply {
                updateAvatarUrl(avatarUrl)
            }

        // Click type 1 in the tracking event marks a close by the user.
        old_friend_close_dialog.onSingleClick {
            trackHelloEvent(1)
            exitDialog()
        }

        // 监听键盘弹出与收起
        dialog?.window?.decorView?.let { decorView ->
            decorView.viewTreeObserver?.addOnGlobalLayoutListener {
                onGlobalLayoutChanged(decorView)
            }
        }
    }

    /**
     * Typed text goes through sendHelloMessage. The focus listener pauses the countdown on focus
     * and restarts it on blur, so both the keyboard-close path and focus loss can call
     * dismissInput.
     */
    private fun initFemaleStyle() {
        female_input_area_wrapper.show()
        old_friend_float_dialog_hello_btn.hide()
        old_friend_float_dialog_send_btn.onClick {
            sendHelloMessage(
                old_friend_float_dialog_message_et.text.toString())
        }
        old_friend_initimacy_value.show()
        old_friend_initimacy_value.text =
            String.format(ResourceHelper.getString(R.string.old_friend_float_dialog_intimacy), intimacyValue)
        // 注冊焦點監聽
        old_friend_float_dialog_message_et.setOnFocusChangeListener { view, hasFocus ->
            if (view == old_friend_float_dialog_message_et) {
                logi(TAG, "hasFocus = $hasFocus.")
                // The countdown is stopped and type 0 tracked only if it is still running, so
                // refocusing after a stop reports nothing.
                if (hasFocus && countDownTask.isRunning()) {
                    // focus 时暂停计时
                    countDownTask.stop()
                    trackHelloEvent(0)
                } else if (!hasFocus) {
                    dismissInput()
                }
            }
        }
    }

    private fun initMaleStyle() {
        // 隐藏女主播状态
        female_input_area_wrapper.hide()
        old_friend_initimacy_value.hide()
        old_friend_float_dialog_hello_btn.show()
        old_friend_float_dialog_hello_btn.onClick {
            //打招呼时进行实名校验
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                ServiceHub.getService(IBizSwitchService::class.java)?.
                        createRealIdentifySwitchVerify()?.apply {
                            setVerifyCompleteCallback {
                                // 校验通过后打招呼
                                if (it) sendRandomHelloMessage()
                            }
                            startVerify(11)
                        }
            }
        }
    }

    /**
     * Example: on the first pass the visible bottom is 2000, so screenBottom is 2000 and the
     * height is 0, equal to the last value, and nothing fires. When the keyboard opens and the
     * bottom becomes 1200, the height is 800, which differs, so onSoftPop runs. When it closes,
     * the height returns to 0 and onSoftClose runs.
     */
    private fun onGlobalLayoutChanged(rootView: View) {
        val visibleRect = Rect()
        rootView.getWindowVisibleDisplayFrame(visibleRect)

        // 计算屏幕高度
        if (screenBottom == 0) {
            screenBottom = visibleRect.bottom
        }

        // 计算屏幕高度与可见区域底部的差值
        keyboardHeight = screenBottom - visibleRect.bottom
        val calcKeyBoard = keyboardHeight != lastKeyboardHeight
        if (lastKeyboardHeight != -1 && calcKeyBoard) {
            if (keyboardHeight > 0) {
                softKeyboardShown = true
                // key board shown
                onSoftPop(keyboardHeight)
            } else {
                onSoftClose()
            }
        }
        lastKeyboardHeight = keyboardHeight
    }

    private fun buildOnlineTips(nickName: String): String {
        var currentNick = nickName
        // Names of five or more characters keep their first four plus an ellipsis, e.g.
        // "Alexander" becomes "Alex..."; a four-character name is shown whole.
        if (nickName.length >= 5) {
            currentNick = nickName.substring(0, 4) + "..."
        }
        return String.format(ResourceHelper.getString(R.string.closed_friend_online_tips), currentNick)
    }

    /**
     * The values are read only when the views are built and are replaced by any fragment
     * arguments, so calling this after the view exists does not refresh the display.
     */
    fun updateUserInfo(uid: Long, nickName: String, avatarUrl: String, intimacyValue: Long) {
        targetUid = uid
        this.nickName = nickName
        this.avatarUrl = avatarUrl
        this.intimacyValue = intimacyValue
    }

    /**
     * clickType is 0 for focusing the input, 1 for closing and 2 for sending; key3 carries the
     * current user's gender, defaulting to 2.
     */
    private fun trackHelloEvent(clickType: Int) {
        val property = Property()
        property.putString("key1", "$clickType")
        property.putString("key2", "$targetUid") // 被打招呼的用户的uid
        val gender = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 2
        property.putString("key3", gender.toString())
        ServiceHub.getService(IHiido::class.java)?.sendEvent("30201","0018", property)
    }

    private fun exitDialog() {
        // Only starts the animation; the actual dismissal happens in the end listener bound in
        // bindExitAnimationListener.
        startExitAnimation()
    }

    /**
     * 向老友记直接发送招呼信息
     */
    private fun sendRandomHelloMessage() {
        // The request targets the single current user with a random text; state 1 shows a success
        // toast, and every state is reported.
        viewModel?.sendHelloToUsers(
            mutableListOf(OldFriendViewModel.RandomSendHelloUser(uid = targetUid)),
            OldFriendViewModel.randomHelloText()
        ) { helloState ->
            // 1 代表成功
            if (helloState == 1) {
                ToastUtils.showToastRes(R.string.make_hello_succeed)
            }
            ServiceHub.getService(IHiido::class.java)?.sendEvent("20112","0018", helloState.toString())
        }
        trackHelloEvent(2)
        // The dialog exits right after the request is issued without waiting for the result, so
        // the callback may run after it is gone.
        exitDialog()
    }

    /**
     * 手动输入打招呼文本并发送
     */
    private fun sendHelloMessage(message: String?) {
        // Null or empty text shows a toast and returns early, leaving the dialog open.
        if (message.isNullOrEmpty()) {
            ToastUtils.showShortToast("发送的消息不能为空")
            return
        }
        // Success reports "1" and shows a toast, while failure reports the error code; as with the
        // random hello, the dialog exits without waiting.
        ServiceHub.getService(IIMChatService::class.java)?.sendTextMessage(
            targetUid,
            message,
            callback = object : IDataCallback<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("20112","0018", "1")
                    ToastUtils.showToastRes(R.string.old_friend_send_hello_suc)
                }

                override fun onDataNotAvailable(error: Int, desc: String) {
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("20112","0018", error.toString())
                }
            })

        trackHelloEvent(2)
        exitDialog()
    }

    companion object {
        /**
         * Used both as the log tag and as the fragment tag passed to the fragment manager.
         */
        private val TAG: String = OldFriendFloatDialog::class.java.simpleName
    }
}
