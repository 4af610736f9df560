/*
 * Shows a dialog asking the user to unlock a video or audio chat with another user, either by
 * sending a prepared invite message or by buying and sending a gift. Call bind before showing: it
 * stores the target uid and a result callback, and parses the JSON payload into
 * UnblockVideoChatData. onViewCreated fills in the avatars, texts, intimacy value and animations
 * from that payload, then wires the action button to one of two flows chosen by msgType. The
 * callback gets true only after a gift is sent; other outcomes pass false or, for gift error -3,
 * nothing. Analytics events under "20606" are logged when the dialog is shown, when it is closed,
 * and for each result.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.util.IntimacyFormatter
import com.dorvarex.girgir.commonresource.util.ResourceValues
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.TypefaceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.config.IntimateConfig
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.info.UnblockVideoInfo
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.google.gson.Gson
import com.jxinsurance.tcqianshou.R
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.spf.proto.nano.SpfImcustom
import consume.GiftSendResult
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.live.utils.DimensUtils

class UnblockVideoChatDialog: BaseDialog() {
    private val tagName = "UnblockVideoChatDialog"
    /**
     * Kept as a field so onDestroyView can cancel the infinite pulse; without that it would keep
     * running after the view is gone.
     */
    private var pulseAnimator: AnimatorSet? = null

    var data: UnblockVideoChatData? = null
        private set
    var targetUid = 0L
        private set
    /**
     * Set to "1" for an audio chat and "2" for any other chat type. It is passed as the last
     * argument of every analytics event in this dialog.
     */
    var chatTypeValue = ""
        private set
    /**
     * Receives true only when the gift is sent; the close, message, payment-failure and most
     * gift-failure paths pass false.
     */
    var callback: ((Boolean) ->Unit)? = null
        private set

    /**
     * Returns this so calls can be chained. Gson returns null for a null dataJson, which leaves
     * data null, so onViewCreated then wires only the close button. Malformed JSON is logged, and
     * data keeps its previous value.
     */
    fun bind(uid: Long, chatType: Int, dataJson:String?, callback: ((Boolean) -> Unit)?): UnblockVideoChatDialog {
        targetUid = uid
        this.callback = callback

        // For example, chatType equal to ChatType.AUDIO.value gives "1", while a video or unknown
        // type gives "2".
        chatTypeValue = if (chatType == ChatType.AUDIO.value) "1" else "2"
        try {
            this.data = Gson().fromJson(dataJson, UnblockVideoChatData::class.java)
        }catch (e: Exception){
            Logger.error(tagName,"UnblockVideoChatData parse$e")
        }
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE,R.style.GIRGIR_DIALOG_FRAGMENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_im_confirm_chat_guide,container,false)
    }

    override fun onStart() {
        // setCancelable(false) also makes the back key ignored, so the close icon and the button
        // flows are the only ways to dismiss the dialog.
        super.onStart()
        //设置dialog宽高360，自适应
        dialog?.window?.setLayout(DimensUtils.dp2px(360f), WindowManager.LayoutParams.WRAP_CONTENT)

        //不可点击屏幕外
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Holds the current user's gender as text, or stays empty if the user service or user info
        // is missing. Every "0003" event reports it.
        var genderText = ""
        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.let {
            it.let {
                genderText = it.gender.toString()
                GlideUtils.load(view.findViewById<CircleImageView>(R.id.civ_self), it.avatarUrl)
            }
        }
        // The target avatar loads asynchronously. The isAdded check stops the callback from
        // touching the view after the fragment is detached. On failure nothing happens and the
        // layout's default image stays.
        Axis.getService(IUserService::class.java)?.getUserInfo(targetUid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(data: GirgirUser.UserInfo) {
                if (isAdded) {
                    GlideUtils.load(view.findViewById<CircleImageView>(R.id.civ_target), data.avatarUrl)
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {

            }
        })

        // The intimacy box grows from 1 to 1.05 in 1100 ms and then reverses, so one full
        // in-and-out pulse takes 2200 ms and repeats forever.
        val scaleX = ObjectAnimator.ofFloat(view!!.findViewById<RelativeLayout>(R.id.ll_intimate_value), "scaleX", 1f, 1.05f).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 1100L
            repeatMode = ValueAnimator.REVERSE
        }
        val scaleY = ObjectAnimator.ofFloat(view!!.findViewById<RelativeLayout>(R.id.ll_intimate_value), "scaleY", 1f, 1.05f).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 1100L
            repeatMode = ValueAnimator.REVERSE
        }

        pulseAnimator = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            start()
        }

        // Closing always reports false and dismisses first, then logs "0004" with "2" for the
        // message flow (msgType 1) or "0003" with gender for the gift flow.
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            callback?.invoke(false)
            dismissAllowingStateLoss()
            if (data?.msgType == 1) {
                Axis.getService(IHiido::class.java)?.sendEvent("20606", "0004","2", chatTypeValue)
            }else{
                Axis.getService(IHiido::class.java)?.sendEvent("20606", "0003", genderText , "2",  "", chatTypeValue)
            }
        }

        // Everything below runs only when the payload parsed; otherwise the texts, button and gift
        // icon keep their layout defaults.
        data?.run {
            // 主体信息
            view.findViewById<TextView>(R.id.tv_title).text = title
            view.findViewById<TextView>(R.id.tv_content).text = content
            // Exposure event: "0002" for the message flow (msgType 1), "0001" for the gift flow.
            Axis.getService(IHiido::class.java)?.sendEvent("20606", if (this.msgType == 1)"0002" else "0001", chatTypeValue)
            // 亲密度
            val heartDrawable = ResourceValues.getDrawable(R.drawable.video_ic_heart)?.apply {
                setBounds(0, 0, DensityUtil.dp2px(14), DensityUtil.dp2px(12))
            }
            val intimationValue = view.findViewById<TextView>(R.id.tv_intimate_value)
            intimationValue?.typeface = TypefaceUtil.getTypeface("DINCond-Black.otf")
            val tempValue = view.findViewById<TextView>(R.id.tv_intimate_temp)
            tempValue?.typeface = TypefaceUtil.getTypeface("DINCond-Black.otf")
            view.findViewById<TextView>(R.id.tv_intimate_value)?.text = IntimacyFormatter.format(this.userIntimacy)

            // The heartbeat block and the tips text depend on the INTIMACY app config. With no
            // config, tv_tips is not set and neither frame animation starts.
            val intimateConfig = AppConfigV2.getConfig(AppConfigKey.INTIMACY, IntimateConfig::class.java)
            intimateConfig?.run {
                val llIntimate = view.findViewById<RelativeLayout>(R.id.ll_intimate_value)
                // Selected only when intimacy is positive. With 0 the box stays unselected and the
                // heartbeat animations below are skipped.
                llIntimate.isSelected = this@UnblockVideoChatDialog.data!!.userIntimacy > 0L // 心跳放大效果，心跳动画
                val animBadge = view.findViewById<ImageView>(R.id.iv_anim_heartbeat)
                val animValue = view.findViewById<ImageView>(R.id.iv_anim_heartbeat2)

                // Both image views must hold AnimationDrawable frames; any other drawable makes
                // these casts throw.
                val animBackground =  animBadge.drawable as AnimationDrawable
                val animTemp = animValue.drawable as AnimationDrawable
                if (llIntimate.isSelected) {
                    // The isRunning check avoids restarting an animation that is already playing,
                    // and selectDrawable(0) makes a fresh start begin from the first frame.
                    if (!animBackground.isRunning) {
                        animBackground.selectDrawable(0)
                        animBackground.start()
                    }
                    if (!animTemp.isRunning) {
                        animTemp.selectDrawable(0)
                        animTemp.start()
                    }
                }
                // The tip text comes from the app config's intimacyContent, not from the payload's
                // tips field.
                view.findViewById<TextView>(R.id.tv_tips).text = intimacyContent
            }

            view.findViewById<TextView>(R.id.tv_operate).text = buttonTitle
            // 信物
            if (this.msgType == 1){
                // 置换了视频解锁回话
                view.findViewById<RelativeLayout>(R.id.rl_operate).setOnClickListener {
                    // Message flow: logs the click, then builds a Msg to the target carrying the
                    // invite's title, content and gift converted from the proto, and sends it.
                    Axis.getService(IHiido::class.java)?.sendEvent("20606", "0004","1", chatTypeValue)
                    val msg = Msg(targetUid).apply {
                        setUnblockVideoInfo(
                            UnblockVideoInfo(
                                title = this@run.imMsg.title,
                                content = this@run.imMsg.content,
                                ungBlockGiftInfo = IMGiftInfo().convertFromPb(this@run.imMsg.giftInfo)
                            )
                        )
                    }
                    // Success and failure are handled the same way: the dialog closes and the
                    // callback gets false, so this flow never reports true.
                    IMDataRepository.sendMsg(msg, true, sucessCallback = { dismissAllowingStateLoss() ; callback?.invoke(false) }, failCallback = { _, _ -> dismissAllowingStateLoss(); callback?.invoke(false) })
                }
                view.findViewById<ImageView>(R.id.iv_gift).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.iv_gift).visibility = View.VISIBLE
                // Gift flow: a UserInfo with only the uid set is enough to address the gift.
                view.findViewById<RelativeLayout>(R.id.rl_operate).setOnClickListener {
                    // gift
                    val targetUser = GirgirUser.UserInfo().apply {
                        uid =  targetUid
                    }

                    // The gift id is converted to Int and falls back to 0 when the payload has no
                    // gift. One gift is sent on channel 2018, with both a send-result callback and
                    // a payment callback.
                    Axis.getService(IGiftUIService::class.java)?.sendGiftById(
                            context = requireContext(),
                            toUser = targetUser,
                            propsId = data?.giftInfo?.giftId?.toInt() ?: 0,
                            giftChannelId = 2018,
                            sendCount = 1,
                            sendResultCallback =  object :IDataCallback<GiftSendResult>{
                                override fun onDataLoaded(result: GiftSendResult) {
                                    // After a successful send, a local gift message is sent (icon,
                                    // id, auto award, count 1), followed by a success text
                                    // message, the "0003" event with result "1", a toast, callback
                                    // true and dismissal, in that order.
                                    IMDataRepository.sendMsg(Msg(targetUid).apply {
                                        setGiftInfo(IMGiftInfo())
                                        giftInfo?.apply {
                                            iconUrl = this@UnblockVideoChatDialog.data?.giftInfo?.iconUrl ?: ""
                                        }
                                        giftInfo?.apply {
                                            giftId = this@UnblockVideoChatDialog.data?.giftInfo?.giftId?.toInt() ?: 0
                                        }
                                        giftInfo?.apply {
                                            isAutoAward = true
                                        }
                                        giftInfo?.apply {
                                            awardNum = 1
                                        }
                                    })
                                    Axis.getService(IIMChatService::class.java)?.apply {
                                        sendTextMessage(targetUid, ResourceValues.getResources().getString(R.string.im_send_gift_success_text))
                                    }
                                    Axis.getService(IHiido::class.java)?.sendEvent("20606", "0003", genderText , "1" , "1", chatTypeValue)
                                    ToastUtil2.show(R.string.im_send_gift_success_guide)
                                    callback?.invoke(true)
                                    dismissAllowingStateLoss()
                                }

                                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                    // Error -3 logs result "2" but neither calls the callback nor
                                    // closes the dialog. Any other code reports false and logs the
                                    // code itself; for example, errorCode 5 logs "5". The dialog
                                    // stays open in both cases.
                                    if (errorCode == -3) {
                                        Axis.getService(IHiido::class.java)?.sendEvent("20606","0003", genderText, "1" , "2", chatTypeValue)
                                    }else{
                                        callback?.invoke(false)
                                        Axis.getService(IHiido::class.java)?.sendEvent("20606","0003", genderText, "1" , errorCode.toString(), chatTypeValue)
                                    }
                                }
                            },
                            payCallback = object : IPayCallback<String>{
                                // A completed payment simulates a click on the action button,
                                // which runs the whole gift-send flow again. isAdded keeps this
                                // from running on a detached fragment.
                                override fun onSuccess(resData: String?, ext: PayCallBackBean?) {
                                    if (isAdded) {
                                        view.findViewById<RelativeLayout>(R.id.rl_operate)?.callOnClick()
                                    }
                                }

                                override fun onFail(code: Int, msg: String?, ext: PayCallBackBean?) {
                                    // A payment failure reports false but leaves the dialog open,
                                    // so the user can retry or close it.
                                    callback?.invoke(false)
                                }

                                override fun onPayStart() {

                                }

                                override fun onPayStatus(status: PurchaseStatus, ext: PayCallBackBean?) {

                                }
                            },
                            paySource = if (Axis.getService(IVideoChatService::class.java)?.isVideo().isTrue()) {
                                IPaySource.UNLOCKVIDEO
                            } else IPaySource.UNLOCKAUDIO

                    )
                }
            }

            // The gift icon is loaded in both flows, using the payload's giftInfo.iconUrl.
            view.findViewById<ImageView>(R.id.iv_gift).let {
                GlideUtils.load(it, this.giftInfo?.iconUrl)
            }
        }
    }

    override fun onDestroyView() {
        // The pulse is cancelled before super.onDestroyView so the animators stop driving the
        // views that are being torn down.
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDestroyView()
    }


    /**
     * Its fields mirror the keys of the JSON passed to bind. Gson fills them reflectively, so a
     * missing key can leave a non-null property null at runtime. This dialog never reads tips.
     */
    @DontProguardClass
    class UnblockVideoChatData(
            var title: String,
            var content: String,
            var buttonTitle: String,
            var userIntimacy: Long,
            var tips: String,
            var giftInfo: SpfImcustom.GiftInfo,
            var msgType: Int,
            var imMsg: SpfImcustom.OneToOneVideoInviteMsg
    )
}
