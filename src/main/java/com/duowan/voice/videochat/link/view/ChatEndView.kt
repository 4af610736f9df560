/*
 * Builds the screen shown after a one-to-one voice or video call ends, inflated into a
 * RelativeLayout and filled in by calls from outside. The constructor inflates the layout and runs
 * initView, which picks the payer or income panel and the bottom buttons and wires the click
 * handlers. It may also queue the report dialog at once, and it draws the other user's header.
 * Callers then push data in through showCostOrIncome, showIntimacyIncrease and showRecommendUser,
 * in any order. Button taps are forwarded to the listener set by setChatActionClickListener, which
 * stays null until a caller sets it.
 */
package com.duowan.voice.videochat.link.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import log.LogUtil
import app.scene.DefaultScene
import switches.FeatureSwitch
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.VideoChatFrom
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.facemonitor.VideoChatEndReportDialog
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.link.adapter.ChatEndRecommendUserAdapter
import com.duowan.voice.videochat.utils.isFemale
import com.duowan.voice.videochat.utils.isSupportPlayType
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.util.dp2px
import com.dorvarex.girgir.framework.util.setGone
import com.dorvarex.girgir.framework.util.setTopMarginPx
import com.dorvarex.girgir.framework.util.setVisible
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.norvino.queue.Priority
import com.norvino.queue.queue.QueueManager
import com.norvino.queue.task.DialogTaskBuilder
import com.liulishuo.okdownload.OkDownloadProvider
import com.yy.hiidostatis.defs.obj.Property
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import tv.athena.live.utils.DimensUtils

/**
 * The call facts are fixed at construction and drive which views show. isPayer and isIncome pick
 * the panel, endLinkType and isVideo pick the buttons, and triggerReport allows the report dialog
 * to open by itself. connectId and targetUid are passed to that dialog.
 */
class ChatEndView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    val isCall: Boolean = false,
    val targetUser: GirgirUser.UserInfo?,
    val targetUid: Long = 0L,
    private val endLinkType: Int,
    private val isVideo: Boolean,
    private val triggerReport: Boolean,
    private val connectId: Long,
    private val from: VideoChatFrom,
    private val isPayer: Boolean,
    private val isIncome: Boolean,
    val playType: Int
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Receives finish and call-back taps. While it is null, the buttons still log, send stats and
     * open chats, but nothing is told to close this view.
     */
    private var clickListener: AbstractMediaView.OnChatClickListener? = null

    /**
     * The layout must be inflated before initView runs, because every findViewById call in it
     * searches the views that inflate just added to this layout.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_chat_end, this)
        LogUtil.info(TAG, "ChatEndView isPayer:$isPayer isIncome:$isIncome")
        initView()
    }

    /**
     * Only liveDuration and the amount fields of result are read here. The income side shows the
     * earned amount with its currency icon, and every other user sees the paid amount and the
     * duration in the payer panel's text views.
     */
    fun showCostOrIncome(result: LpfExtbzPayphone.GetDualPayLiveDataResp, flag: Boolean, businessType: BusinessType) {
        LogUtil.info(TAG, "showCostOrIncome")
        // liveDuration is taken as whole seconds and cut to Int before formatting, so 3725 becomes
        // "1:02:05".
        val string = formatDuration(result.liveDuration.toInt())
        if(isIncome) {
            findViewById<TextView?>(R.id.tv_income_tips)?.apply {
                text = OkDownloadProvider.context?.getString(R.string.callfinish_earn)
            }
            updateMoneyTypeIcon(result.incomeCurrencyType)
            findViewById<TextView?>(R.id.tv_income)?.apply {
                text = result.incomeAmount.toString()
            }
            findViewById<TextView?>(R.id.tv_duration)?.apply {
                text = string
            }
        } else {
            findViewById<TextView?>(R.id.tv_end_price_male)?.apply {
                val price = String.format(
                    AppContextHolder.getString(R.string.video_chat_end_price_tips), result.payAmount.toString()
                )
                text = price
            }
            findViewById<TextView?>(R.id.tv_end_duration_male)?.apply {
                val duration = String.format(
                    AppContextHolder.getString(R.string.video_chat_end_duration_tips), string
                )
                text = duration
            }
        }
    }

    /**
     * intimateLevelPower is shown only on the non-income side. The income side shows the gain
     * inside a format string instead of the "+N" text and suffix.
     */
    fun showIntimacyIncrease(intimacyNum: Long, totalIntimacyNum: Long, intimateLevelPower: String) {
        LogUtil.info(TAG, "showIntimacyIncrease $intimacyNum $totalIntimacyNum")
        if(isIncome) {
            findViewById<TextView?>(R.id.tv_end_intimacy_increase_female)?.apply {
                val desc = String.format(
                    AppContextHolder.getString(R.string.video_chat_intimacy_increase_tips_female), intimacyNum
                )
                text = desc
            }
            // If targetUser is null, the star label keeps whatever visibility the layout gave it.
            targetUser?.apply {
                if(rechargeStatus == 1 && isSupportPlayType(playType) && isIncome){
                    findViewById<TextView?>(R.id.face_masked_star_label_tip)?.apply {
                        setVisible()
                    }
                } else {
                    findViewById<TextView?>(R.id.face_masked_star_label_tip)?.apply {
                        setGone()
                    }
                }
            }

        } else {
            findViewById<TextView?>(R.id.tv_end_intimacy_increase)?.apply {
                text = "+$intimacyNum"
            }
            findViewById<TextView?>(R.id.tv_end_intimacy_increase_suffix)?.apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView?>(R.id.tv_increase_tips)?.apply {
                text = intimateLevelPower
            }
        }
    }

    fun showRecommendUser(recommendUser: GirgirLiveplay.OneToOneEndRecommendUsersUnicast) {
        LogUtil.info(TAG, "showRecommendUser : $recommendUser")
        // A null list and an empty list both return early, so the recommend section stays hidden
        // and no adapter is attached.
        val recommendUserList = recommendUser.userInfoList ?: return
        if (recommendUserList.isEmpty()) {
            LogUtil.info(TAG, "recommendUserList is empty return")
            return
        }
        findViewById<LinearLayout?>(R.id.ll_bottom_recommend)?.apply {
            setVisible()
        }
        val isMale = FeatureSwitch.isMale()
        findViewById<TextView?>(R.id.tv_recommend_user_title)?.apply {
            text = AppContextHolder.getString(
                if (isMale) {
                    R.string.video_chat_end_recommend_tips_male
                } else {
                    R.string.video_chat_end_recommend_tips_female
                }
            )
        }
        // A new adapter is created on each call and replaces any earlier one on the RecyclerView,
        // so a second call shows only the newest list.
        val endRecommendUserAdapter = ChatEndRecommendUserAdapter()
        findViewById<RecyclerView?>(R.id.rv_user_recommend)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        findViewById<RecyclerView?>(R.id.rv_user_recommend)?.apply {
            adapter = endRecommendUserAdapter
        }
        endRecommendUserAdapter.setNewData(recommendUserList.toList())
        endRecommendUserAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter?.data?.get(position)
            // Each item is cast to OneToOneUserInfo. A uid of 0 makes the tap do nothing at all,
            // and the listener's onFinishClick is not called either.
            val uid = (data as GirgirLiveplay.OneToOneUserInfo).uid
            if (uid != 0L) {
                LogUtil.info(TAG, "onRecommendUserClicked " + uid)
                ServiceHub.AxisServices.getService(IIMChatService::class.java)?.toChat(
                    context,
                    uid,
                    ChatFrom.VIDEO_CHAT_END_RECOMMEND
                )

                // The local user's gender is sent as "1" or "0", with the tapped uid as the
                // target.
                val gender = if (isMale) { "1" } else { "0" }
                val target = uid.toString()
                ServiceHub.AxisServices.getService(IHiido::class.java)
                    ?.sendEvent(
                        "53001",
                        "0002",
                        gender,
                        target
                    )

                //53001-0002
                //挂断页点击推荐用户-点击

                clickListener?.onFinishClick()
            }
        }
    }

    /**
     * Type 58 shows the diamond icon and 59 shows the gold icon. Any other value hides the icon,
     * and nothing here makes it visible again.
     */
    fun updateMoneyTypeIcon(type: Int) {
        when (type) {
            58 -> {
                findViewById<ImageView?>(R.id.iv_money_type)?.apply {
                    setImageResource(R.drawable.icon_diamond)
                }

            }
            59 -> {
                findViewById<ImageView?>(R.id.iv_money_type)?.apply {
                    setImageResource(R.drawable.ic_gold)
                }
            }
            else -> {
                findViewById<ImageView?>(R.id.iv_money_type)?.apply {
                    visibility = View.GONE
                }
            }
        }
    }


    /**
     * Runs once from init. It must follow inflation, and it ends by drawing the user header
     * through showChatInfo.
     */
    fun initView() {
        // The payer panel, the income panel and the base line are each pushed below the status bar
        // by its height, in pixels.
        findViewById<ConstraintLayout?>(R.id.layout_payer)?.apply {
            setTopMarginPx(DimensUtils.getStatusBarHeight(context))
        }

        findViewById<ConstraintLayout?>(R.id.layout_income)?.apply {
            setTopMarginPx(DimensUtils.getStatusBarHeight(context))
        }

        findViewById<View?>(R.id.base_line)?.apply {
            setTopMarginPx(DimensUtils.getStatusBarHeight(context))
        }

        LogUtil.info(TAG, "initView endLinkType $endLinkType")
        (findViewById<TextView>(R.id.tv_end_intimacy_increase)).apply {
            typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        }

        ( findViewById<TextView>(R.id.tv_end_intimacy_increase_female)).apply {
            typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        }

        // When isPayer and isIncome are both true, the payer panel wins. When both are false, the
        // payer panel is also shown, so the income panel appears only for a non-payer who has
        // income.
        if(isPayer) {
            findViewById<ConstraintLayout?>(R.id.layout_payer)?.apply {
                setVisible()
            }
        } else if(isIncome) {
            findViewById<ConstraintLayout?>(R.id.layout_income)?.apply {
                setVisible()
            }
        } else {
            findViewById<ConstraintLayout?>(R.id.layout_payer)?.apply {
                setVisible()
            }
        }

        //结束类型决定显示“返回聊天框”还是底部按钮：男方看1，女方看4
        val isMale = FeatureSwitch.isMale()
        if(isMale){
            if(endLinkType == 1){
                findViewById<LinearLayout?>(R.id.ll_end_back_to_im)?.apply {
                    setVisible()
                }
            } else {
                findViewById<LinearLayout?>(R.id.rl_end_btn_bottom)?.apply {
                    setVisible()
                }
            }
            // The report buttons become visible only for video calls on the male side. On the
            // female side they keep their layout visibility.
            if(isVideo){
                findViewById<TextView?>(R.id.tv_end_top_report)?.apply {
                    setVisible()
                }
                findViewById<TextView?>(R.id.tv_end_bottom_report)?.apply {
                    setVisible()
                }
            }
        } else {
            if(endLinkType == 4){
                findViewById<LinearLayout?>(R.id.ll_end_back_to_im)?.apply {
                    setVisible()
                }
            } else {
                findViewById<LinearLayout?>(R.id.rl_end_btn_bottom)?.apply {
                    setVisible()
                }
            }
        }

        findViewById<TextView?>(R.id.tv_end_back_to_im)?.setOnClick {
            LogUtil.info(TAG, "tv_end_back_to_im clicked $targetUid")
            // The chat is opened only for a known user who is not already the open chat, so a chat
            // that is already showing is not pushed again. onFinishClick is still called either
            // way.
            if(targetUid != 0L ){
                if(targetUid != ServiceHub.AxisServices.getService(IIMChatService::class.java)?.currentChatUid){
                    ServiceHub.AxisServices.getService(IIMChatService::class.java)?.toChat(
                        context, targetUid, ChatFrom.VIDEO_CHAT
                    )
                }
            }

            clickListener?.onFinishClick()
            //55001-0005
            //点击“返回聊天框”，通话挂断页按钮点击事件
            val p = Property()
            p.putString("key1", targetUid.toString())
            p.putString("key2", "1")
            ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent(
                    "55001",
                    "0005",
                    p
                )
        }

        // This handler behaves like the back-to-chat one and differs only in the key2 value it
        // sends with the event.
        findViewById<TextView?>(R.id.tv_end_continue_to_chat)?.setOnClick {
            LogUtil.info(TAG, "tv_end_continue_to_chat clicked $targetUid")
            if(targetUid != 0L ){
                if(targetUid != ServiceHub.AxisServices.getService(IIMChatService::class.java)?.currentChatUid){
                    ServiceHub.AxisServices.getService(IIMChatService::class.java)?.toChat(
                        context, targetUid, ChatFrom.VIDEO_CHAT
                    )
                }
            }

            clickListener?.onFinishClick()

            //55001-0005
            //点击“继续视频聊天”，通话挂断页按钮点击事件
            val p = Property()
            p.putString("key1", targetUid.toString())
            p.putString("key2", "3")
            ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent(
                    "55001",
                    "0005",
                    p
                )
        }

        // Unlike the chat buttons, this one hands off to onCallBackClick and does not call
        // onFinishClick. It sends two events: one with the uid alone, and one with a Property.
        findViewById<TextView?>(R.id.tv_end_back_call_back)?.setOnClick {
            LogUtil.info(TAG, "tv_end_back_call_back clicked $targetUid")
            ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent(
                    "53001",
                    "0001",
                    targetUid.toString()
                )
            clickListener?.onCallBackClick()

            //55001-0005
            //通话挂断页按钮点击事件
            val p = Property()
            p.putString("key1", targetUid.toString())
            p.putString("key2", "3")
            ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent(
                    "55001",
                    "0005",
                    p
                )
        }

        // Both report buttons open the dialog as a manual tap. showReportDialog sends its own
        // event with key2 "2" before this handler sends the button event.
        findViewById<TextView?>(R.id.tv_end_top_report)?.setOnClick {
            LogUtil.info(TAG, "tv_end_top_report clicked")
            showReportDialog(false)

            //55001-0005
            //通话挂断页按钮点击事件
            val p = Property()
            p.putString("key1", targetUid.toString())
            p.putString("key2", "2")
            ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent(
                    "55001",
                    "0005",
                    p
                )
        }

        findViewById<TextView?>(R.id.tv_end_bottom_report)?.setOnClick {
            LogUtil.info(TAG, "tv_end_bottom_report clicked")
            showReportDialog(false)

            //55001-0005
            //通话挂断页按钮点击事件
            val p = Property()
            p.putString("key1", targetUid.toString())
            p.putString("key2", "2")
            ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent(
                    "55001",
                    "0005",
                    p
                )
        }

        //对方付费状态为2时不自动弹出举报框
        var isStranger = true
        if (from != VideoChatFrom.INVITE_FROM_MATCH){
            DataSourceManager.getDataSource(ILinkDS::class.java)?.payRelationBeanLiveData?.value?.let {
                isStranger = !(it.targetPayStatus == 2)
            }
        }
        // For example, a video call with triggerReport set and a target pay status of 2 from a
        // non-match source opens no dialog here.
        if(triggerReport && isVideo && isStranger){
            showReportDialog(true)
        }

        showChatInfo()
    }

    /**
     * The result is minutes and seconds padded to two digits, and hours are added only when they
     * are above zero. For example, 65 gives m=1, hour=0, mis=1, second=5, which makes "01:05".
     * Hours are not padded.
     */
    fun formatDuration(duration: Int): String {
        val second = duration % 60
        val m = duration / 60
        val hour = m / 60
        // mis is the minutes left over after whole hours are taken out, so 62 minutes become hour
        // 1 and mis 2.
        val mis = m - hour * 60
        var time = ""
        if (hour > 0) {
            time = "$hour:"
        }

        time += if (mis < 10) {
            "0$mis:"
        } else {
            "$mis:"
        }
        time += if (second < 10) {
            "0$second"
        } else {
            "" + second
        }
        return time
    }

    /**
     * A null isAutoPop is treated like false, so the event gets key2 "2". Only an explicit true
     * sends "1".
     */
    fun showReportDialog(isAutoPop: Boolean? = false) {
        var p = Property()
        p.putString("key1",targetUid.toString())
        p.putString("key2",if(true == isAutoPop) "1" else "2")
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent(
                "55004",
                "0005",
                p
            )
        LogUtil.info(TAG, "showReportDialog")
        // The dialog is not shown directly. It is queued as a task with normal priority in the
        // default scene, and its bundle carries connectId and targetUid under the keys the dialog
        // defines.
        val task =  DialogTaskBuilder()
            .setDialog(VideoChatEndReportDialog::class.java)
            .setScene(DefaultScene::class.java)
            .setBundle(Bundle().apply {
                putLong(VideoChatEndReportDialog.keyConnectId, connectId)
                putLong(VideoChatEndReportDialog.targetUidKey, targetUid)
            })
            .setPriority(Priority.NORMAL)
            .build()
        QueueManager.enqueue(task)
    }

    /**
     * The background is set even when targetUser is null. The avatar, nickname and tag are filled
     * only when a user is present.
     */
    fun showChatInfo(){
        this.findViewById<ImageView>(R.id.iv_background).apply {
            setBackgroundResource(R.drawable.bg_video_chat_end)
        }
        val userinfo = targetUser
        LogUtil.info(TAG, "showChatInfoEndView rechargeStatus "+userinfo?.rechargeStatus)
        userinfo?.let {
            findViewById<CircleImageView>(R.id.iv_avatar_end).apply {
                // The avatar is loaded at 100dp, turned into pixels.
                GlideUtilsKt.loadHeadImage(this, userinfo.avatarUrl, dp2px(100))
            }
            findViewById<TextView?>(R.id.tv_nickname_end)?.apply {
                // remarkName is used as the shown nickname.
                text = userinfo.remarkName
            }
            // The tag label is only ever made visible here: recharge status 1, a supported
            // playType and a female target user. When the test fails, the label keeps its layout
            // visibility.
            if(it.rechargeStatus == 1 && isSupportPlayType(playType) && isFemale(userinfo.gender)){
                findViewById<ImageView>(R.id.iv_call_end_user_tag_label).setVisible()
            }
        }
    }

    /**
     * The listener replaces any earlier one. Passing null turns off the finish and call-back
     * forwarding.
     */
    fun setChatActionClickListener(clickListener: AbstractMediaView.OnChatClickListener?) {
        this.clickListener = clickListener
    }


    companion object {
        private const val TAG = "ChatEndView"
    }

}
