/*
 * Shows one user's profile card as a bottom sheet in a live room, together with its actions.
 * newInstance stores a UserCardBuilder, showDialog replaces any card already shown under the same
 * tag, and onViewCreated draws the header, wires the buttons and starts observing LiveData,
 * dismissing at once when the builder has no uid. The profile fields are drawn by the internal
 * show and update helpers, which UserInfoObserver calls whenever info for this uid arrives and
 * which all read builder.userInfo. Most action handlers report a statistics event through IHiido,
 * act through a service from Axis, the view model or LiveExitHelper, then dismiss the card.
 */
package com.dorvarex.girgir.usercard.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.commonresource.bean.AvatarStatus
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.widget.IdentifyFlagView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.AvatarSize
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.MedalContainerLayout
import com.dorvarex.girgir.framework.widget.ViewClickBinder
import com.dorvarex.girgir.framework.widget.dialog.FixHeightBottomSheetDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.usercard.ChatGiftData
import com.dorvarex.girgir.usercard.IUserCard
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jxinsurance.tcqianshou.R
import com.yy.hiidostatis.defs.obj.Property
import com.yy.liveplatform.proto.nano.LpfMedia

import auth.UserSession
import tv.athena.core.axis.Axis
import app.log.LogFacade
import tv.athena.live.utils.DimensUtils
import tv.athena.util.AppContextHolder

class UserCardDialog : BottomSheetDialogFragment() {

    /**
     * Held only in memory: it is not put in arguments or saved state, so a card the fragment
     * manager recreates has a null builder and dismisses itself in onViewCreated. UserInfoObserver
     * replaces its userInfo on each matching update.
     */
    var builder: UserCardBuilder? = null
    /**
     * The activity-scoped BlinddateViewModel from onCreateView, null until then; it supplies the
     * room id, the room-state checks and the feature APIs looked up with getApi.
     */
    var viewModel: BlinddateViewModel? = null
        private set
    /**
     * Recomputed from the channel-role LiveData as true for roles 1, 2 or 3; false until the first
     * emission, which is the value initButtons passes on.
     */
    var isAdmin = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Throws ClassCastException unless the fragment is attached to a FragmentActivity; the
        // view model is then shared with other users of that activity rather than owned by this
        // card.
        val activity: FragmentActivity = this.context as FragmentActivity

        viewModel = ViewModelProviders.of(activity).get(BlinddateViewModel::class.java)
        return LayoutInflater.from(activity).inflate(R.layout.usercard_content_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Checked first because initButtons, observeLiveData and the more button use
        // builder?.uid!!, which would throw without a uid; dismissAllowingStateLoss also works
        // after state is saved.
        if (builder?.uid == null) {
            dismissAllowingStateLoss()
            return
        }
        updateUserCard()
        initButtons()
        observeLiveData()
        initClickListeners()
    }

    private fun initClickListeners() {
        requireView().findViewById<TextView>(R.id.usercard_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 上报座位类型，取不到时为 "1"
                val property = Property()
                val link = LiveExitHelper.instance.getApi(ILink::class.java)
                val value = link?.seatTypeData?.value
                property.putString("key9", value?.toString() ?: "1")
                Axis.getService(IHiido::class.java)?.sendEvent("20801", "0002", property)

                context?.let {
                    // Hands off to PermissionOperateDialog for this uid, then the card closes; the
                    // !! relies on the uid check in onViewCreated.
                    PermissionOperateDialog.newInstance(builder?.uid!!).show(it)
                }
                dismissAllowingStateLoss()
            }
        })

        requireView().findViewById<AvatarView>(R.id.usercard_header).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
            }

        })

        requireView().findViewById<ImageView>(R.id.iv_guard_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Acts only when the builder has a uid: opens the guard page for the shown user
                // through the view model's IRevenue API and reports the click.
                builder?.uid?.let {
                    ((viewModel?.getApi(IRevenue::class.java)))?.toGuardPageFromRoom(builder?.userInfo)
                    Axis.getService(IHiido::class.java)?.sendEvent("30200","0003","")
                }
            }

        })

    }

    private fun observeLiveData() {
        // Bound to this fragment's lifecycle; UserInfoObserver ignores info whose uid differs from
        // the builder's and redraws the profile fields for a match.
        viewModel?.getApi(IUserCard::class.java)?.observerUserInfo(this, UserInfoObserver(this))
        // Role of this uid in the current room, with room id 0 when the view model has none; each
        // emission recomputes isAdmin and calls updateRoleButtons with the current chat-room flag.
        viewModel?.getApi(ILiveMidPlatform::class.java)?.getAdminApi()?.getChannelRole(viewModel?.getId() ?: 0, builder?.uid!!)
                ?.observe(this, Observer { it ->
                    isAdmin = it.role == 2 || it.role == 1 || it.role == 3
                    updateRoleButtons(viewModel?.getApi(IUserCard::class.java)?.isChatRoom()
                            ?: false, isAdmin)
                })
    }

    private fun initButtons() {
        val isChatRoom = viewModel?.getApi(IUserCard::class.java)?.isChatRoom() ?: false
        // Despite its name, one Boolean: whether IUserCard reports this uid on mic, false when the
        // API is missing; it feeds the follow, gift and mic-operate buttons.
        val booleanArray = viewModel?.getApi(IUserCard::class.java)?.isInMic(builder?.uid!!) ?: false
        val isInteractive = viewModel?.isInteractive() ?: false
        initChatButton()
        initFollowButton(booleanArray)
        // isAdmin is still false here; observeLiveData calls this again with the real value once
        // the role LiveData emits.
        updateRoleButtons(isChatRoom, isAdmin)
        showGiftButton(isChatRoom, booleanArray)
        showMicOperate(isChatRoom, booleanArray, isInteractive)
        updateMicButtons(isChatRoom, booleanArray, isInteractive)
        initMacBanButton()
    }

    /** The follow button: FollowAction follows the user, FollowStateObserver shows whether one does. */
    private fun initFollowButton(isOnMic: Boolean) {
        // Without a uid the follow button gets neither a click handler nor a state observer.
        val uid = builder?.uid ?: return
        ViewClickBinder.bind(requireView().findViewById<TextView>(R.id.tv_follow)) { FollowAction(this, isOnMic).invoke() }
        // Observed with viewLifecycleOwner, so updates stop with the view; FollowStateObserver
        // calls requireView and must not run once the view is gone.
        Axis.getService(IFollowService::class.java)?.getFollowStatusData(uid, true)?.observe(viewLifecycleOwner, FollowStateObserver(this))
    }

    private fun initMacBanButton() {
        // A missing seat position counts as -1, meaning no seat: the method returns before
        // touching the ban button, which keeps its layout visibility.
        val micIdx = builder?.seatPos ?: -1
        LogFacade.info(TAG, "init mac ban op, seat position = $micIdx.")
        if (micIdx == -1) {
            LogFacade.info(TAG, "invalid user mic pos.")
            return
        }

        val isLinkedMic = viewModel?.isLinkedMic() ?: false
        // Hidden early so every return below leaves it hidden when not linked; the same check runs
        // again once mic info is found.
        if (!isLinkedMic) {
            requireView().findViewById<TextView>(R.id.tv_mic_ban_operate).visibility = View.GONE
        }

        val helper = LiveExitHelper.instance
        val watchApi = helper.getWatchComponentApi() ?: return
        // No watch component or no mic info for the seat ends setup with no click handler.
        val micInfo = watchApi.getMicInfo(micIdx) ?: return

        // The target is the seat's occupant, not builder.uid; 0 when the seat has no user.
        val uid = micInfo.user?.uid ?: 0
        LogFacade.info(TAG, "user $uid is ban by anchor = ${micInfo.audioControlStatus}.")

        requireView().findViewById<TextView>(R.id.tv_mic_ban_operate).visibility =
                if (viewModel?.isLinkedMic() == true) View.VISIBLE else View.GONE

        // Read once at setup: the label, and the status the click sends, do not follow later
        // changes while the card is open. Status 1 sends 0 on click, any other value sends 1.
        val isPlatformBanned = micInfo.audioControlStatus == 1

        requireView().findViewById<TextView>(R.id.tv_mic_ban_operate).text =
                if (isPlatformBanned) ResourceUtil.getString(2131691479) else ResourceUtil.getString(2131691478)

        ViewClickBinder.bind(requireView().findViewById<TextView>(R.id.tv_mic_ban_operate)) {

            val targetStatus = if (!isPlatformBanned) {
                1
            } else {
                0
            }

            val sid = helper.sid
            // Business type from the live room info, falling back to SeatListView's default when
            // the watch API or room info is missing.
            val liveBzType = helper.getWatchComponentApi()?.getLiveRoomInfo()?.liveBzType
                    ?: SeatListView.defaultLiveBzType()

            helper.broadcastApi()?.updateUserAudioControlStatus(sid, uid, targetStatus,
                    liveBzType, object : tv.athena.live.api.IDataCallback<LpfMedia.UpdateUserAudioControlStatusResp> {
                // The success toast needs result code 0; any reply or failure closes the card.
                override fun onDataLoaded(result: LpfMedia.UpdateUserAudioControlStatusResp) {
                    if (result.code == 0) {
                        ToastUtil2.showToast(R.string.toast_mac_unban_success)
                    }
                    dismissAllowingStateLoss()
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    ToastUtil2.showToast(R.string.toast_mac_unban_fail)
                    dismissAllowingStateLoss()
                }

            })
        }
    }

    private fun initChatButton() {
        // Bound to this fragment; true shows the gift-and-chat label, dark text and the enabled
        // background, false the plain chat label, another colour and no background.
        viewModel?.loadingLiveData?.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.tv_chat)?.apply {
                text = ResourceUtil.getString(if (it) R.string.send_gift_chat_to_TA else R.string.chat_web)
            }
            requireView().findViewById<TextView>(R.id.tv_chat)?.apply {
                setTextColor(ResourceUtil.getColor(if (it) R.color.color_15161c else R.color.color_262833))
            }
            requireView().findViewById<TextView>(R.id.tv_chat)?.apply {
                background = if (it) ResourceUtil.getDrawable(R.drawable.bg_func_enable) else null
            }

        })
        builder?.let {
            val uid = it.uid ?: 0
            // Queried once, after the observer above is registered; a builder without uid queries
            // 0.
            viewModel?.haveSessionWithUser(uid)
        }

        requireView().findViewById<TextView>(R.id.tv_chat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Reads the LiveData value at click time: true sends the gift message, which opens
                // chat on success, otherwise chat opens at once; the card closes in both cases.
                if (true == viewModel?.loadingLiveData?.value) {
                    sendGiftAndChat()
                    Axis.getService(IHiido::class.java)?.sendEvent("54001", "0014", "2")

                } else {
                    builder?.let {
                        val targetUid = it.uid ?: 0
                        Axis.getService(IUriService::class.java)?.handlerGirgirRouterJump(
                                GirgirUriConstant.IM_CHAT, targetUid)
                    }
                    Axis.getService(IHiido::class.java)?.sendEvent("54001", "0014", "3")
                }
                dismissAllowingStateLoss()
            }
        })

        // Overwritten by showGiftButton, which runs after this in initButtons and copies tv_gift's
        // visibility, so the gift button decides the final state.
        requireView().findViewById<View>(R.id.divider1)?.apply {
            visibility = requireView().findViewById<FrameLayout>(R.id.fl_chat).visibility
        }
    }

    private fun sendGiftAndChat() {

        val targetUid = builder?.uid ?: 0
        // Gift id and amount come from app config; the message is sent only with that config, a
        // non-zero uid and user info, otherwise nothing happens.
        val chatGiftData = AppConfigV2.get(AppConfigKey.BLIND_DATE_CHAT_GIFT, ChatGiftData::class.java)
        val userInfo = builder?.userInfo
        LogFacade.info(TAG, "sendGiftAndChat targetUid:$targetUid giftId:${chatGiftData?.giftId} amount:${chatGiftData?.amount} userInfo:$userInfo")
        if (chatGiftData != null && targetUid != 0L && userInfo != null) {
            Axis.getService(IIMChatService::class.java)?.apply {
                // The click handler dismisses the card right after this call returns; the callback
                // touches no views and only opens IM chat when it reports success.
                this.sendGiftMsg(requireContext(), targetUid, chatGiftData.giftId, chatGiftData.amount, userInfo) {
                    LogFacade.info(TAG, "sendGiftAndChat result callback $it")
                    if (it) {
                        Axis.getService(IUriService::class.java)?.handlerGirgirRouterJump(
                                GirgirUriConstant.IM_CHAT, targetUid)
                    }
                }
            }
        }
    }

    /**
     * isMe receives the on-mic flag from initButtons. The button shows in chat rooms or for an
     * on-mic user; its click opens the IRevenue gift panel for this user, passing giftEnabled
     * (false when no builder), reports an event and closes the card.
     */
    private fun showGiftButton(isChatRoom: Boolean, isMe: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_gift).apply {
            visibility = if (isChatRoom || isMe) {
                text = ResourceUtil.getString(R.string.send_gift_to_ta)
                ViewClickBinder.bind(this) {
                    ((viewModel?.getApi(IRevenue::class.java)))?.showGift(builder?.userInfo, true, false, 0, builder?.giftEnabled
                            ?: false)
                    Axis.getService(IHiido::class.java)?.sendEvent("54001", "0014", "1")
                    dismissAllowingStateLoss()
                }
                View.VISIBLE
            } else View.GONE
        }

        requireView().findViewById<View>(R.id.divider1)?.apply {
            visibility = requireView().findViewById<TextView>(R.id.tv_gift).visibility
        }
    }

    private fun showMicOperate(isChatRoom: Boolean, isOnMic: Boolean, isInteractive: Boolean) {
        requireView().findViewById<View>(R.id.divider_mic_operate).apply {
            // The divider follows its own rule, interactive with the user on mic, which differs
            // from the button's rule below; for an on-mic user in an interactive chat room the
            // divider shows without the button.
            visibility = if (isInteractive && isOnMic) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_mic_operate).apply {
            // Button only outside chat rooms in interactive mode; on mic it kicks the user,
            // otherwise it invites them, and the label matches.
            visibility = if (!isChatRoom && isInteractive) View.VISIBLE else View.GONE
            if (visibility == View.VISIBLE) {
                text = getString(if (isOnMic) R.string.close_Mic else R.string.up_Mic)
                // View.findViewById returns the view itself when its own id matches, so this binds
                // the same TextView.
                ViewClickBinder.bind(findViewById(R.id.tv_mic_operate)) {
                    if (isOnMic) {
                        kickFromMic()
                    } else {
                        inviteToMic()
                    }
                }
            }
        }
    }

    private fun updateRoleButtons(isChatRoom: Boolean, isMe: Boolean) {
    }

    private fun updateMicButtons(isChatRoom: Boolean, isMe: Boolean, isInteractive: Boolean) {
    }

    /**
     * Called through AccostAction. Shows a loading dialog, reports an event with the viewer's
     * gender (0 when unknown), then sends accostReq for the shown user; either callback hides the
     * loading dialog, and the card stays open.
     */
    internal fun sendAccostRequest() {
        LoadingDialogUtils.show(context)

        val userService = Axis.getService(IUserService::class.java)

        val currentUserInfo = userService?.getCurrentUserInfo()
        val hiido = Axis.getService(IHiido::class.java)
        hiido?.sendEvent("30300", "0001", (currentUserInfo?.gender ?: 0).toString(), "2")
        Axis.getService(IUserService::class.java)?.accostReq(context, builder?.userInfo, 2, object : IDataCallback<Boolean> {
            override fun onDataLoaded(result: Boolean) {
                LoadingDialogUtils.hide(context)

            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LoadingDialogUtils.hide(context)
            }
        })
    }

    private fun inviteToMic() {
        // Same seat-type property as the more button, reported under its own event code before the
        // invite.
        val property = Property()
        val link = LiveExitHelper.instance.getApi(ILink::class.java)
        val value = link?.seatTypeData?.value
        property.putString("key9", value?.toString() ?: "1")
        Axis.getService(IHiido::class.java)?.sendEvent("20801", "0004", property)

        builder?.let {
            val targetUid = it.uid ?: 0
            LiveExitHelper.instance.getApi(ILink::class.java)?.apply {
                // Fixed invite position 1; no builder means no invite, a builder without uid
                // invites 0; the card closes even when ILink is missing.
                this.inviteToLink(targetUid, invitePosition = 1)
            }
        }
        dismissAllowingStateLoss()
    }

    private fun kickFromMic() {
        // Same seat-type reporting as inviteToMic; then closeLink for this uid, sending 0 when the
        // builder has no uid, and the card closes in any case.
        val property = Property()
        val link = LiveExitHelper.instance.getApi(ILink::class.java)
        val value = link?.seatTypeData?.value
        property.putString("key9", value?.toString() ?: "1")
        Axis.getService(IHiido::class.java)?.sendEvent("20801", "0005", property)

        LogFacade.info(TAG, "close Mic mTargetUid = ${builder?.uid}")
        builder?.let {
            val targetUid = it.uid ?: 0
            LiveExitHelper.instance.getApi(ILink::class.java)?.apply {
                this.closeLink(targetUid)
            }
        }
        dismissAllowingStateLoss()
    }

    fun updateUserCard() {
        // Impression event with the room tag, medal count and seat type; the medal count reflects
        // whatever userInfo the builder carries at this point, 0 when none.
        val property = Property()

        property.putString("key3", builder?.roomTag)

        val size = builder?.userInfo?.medals?.size ?: 0
        property.putString("key7", size.toString())

        val link = LiveExitHelper.instance.getApi(ILink::class.java)
        val value = link?.seatTypeData?.value
        property.putString("key9", value?.toString() ?: "1")

        Axis.getService(IHiido::class.java)?.sendEvent("20801", "0001", property)

        // 设置头像
        requireView().findViewById<AvatarView>(R.id.usercard_header).updateAvatarUrl(null)

        requireView().findViewById<ImageView>(R.id.usercard_anchor_label).visibility = if (builder?.anchor == true) View.VISIBLE else View.GONE

        // Only the viewer's own card changes here: the more button may hide, the bottom bar and
        // vertical divider hide, and the background shrinks to 190dp.
        if (UserSession.getUid() == builder?.uid) { // 自己的还是得区分下
            // Channel type 2 is the only case where the more button can show, and only while
            // interactive. On this branch builder uid equals the session uid, so the inner test
            // reduces to: visible unless isPublisher() returns false; a null result keeps it
            // visible.
            if (viewModel?.getApi(ILiveMidPlatform::class.java)?.watchApi?.getLiveRoomInfo()?.channelInfo?.channelType == 2) {
                if (viewModel?.isInteractive() == false) {
                    requireView().findViewById<TextView>(R.id.usercard_more).visibility = View.GONE
                } else {
                    if (!((viewModel?.isPublisher() == false) && builder != null && (builder?.uid == UserSession.getUid()))) {
                        requireView().findViewById<TextView>(R.id.usercard_more).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.usercard_more).visibility = View.GONE
                    }
                }
            } else {
                requireView().findViewById<TextView>(R.id.usercard_more).visibility = View.GONE
            }

            requireView().findViewById<View>(R.id.vertical_divider).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.usercard_bottom_bar).visibility = View.GONE

            val params = requireView().findViewById<FrameLayout>(R.id.usercard_bg).layoutParams
            params.height = DimensUtils.dp2px(190F)
            requireView().findViewById<FrameLayout>(R.id.usercard_bg).layoutParams = params
        }
    }

    internal fun showGuardInfo() {
        // ll_guard shows guardianUser and ll_guard_me shows guardedUser; each section hides when
        // its info is null.
        val info = builder?.userInfo?.guardianUser
        showGuard(info)
        showGuardMe(builder?.userInfo?.guardedUser)
    }

    private fun showGuard(info: GirgirUser.UserXDSHInfo?) {
        if (info == null) {
            requireView().findViewById<View>(R.id.ll_guard).visibility = View.GONE
            return
        } else {
            requireView().findViewById<View>(R.id.ll_guard).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.ll_guard).findViewById<AvatarView>(R.id.av_guard).updateAvatarAndFrameUrl(info.avatarUrl, info.backgroundUrl, AvatarSize.SMALL)
            requireView().findViewById<View>(R.id.ll_guard).findViewById<TextView>(R.id.tv_guard_value).text = info.value.toString()
            requireView().findViewById<View>(R.id.ll_guard).findViewById<AvatarView>(R.id.av_guard).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Closes this card and opens a new one for the guardian's uid through
                    // IUserCard.
                    dismiss()
                    ((viewModel?.getApi(IUserCard::class.java)))?.showUserCard(info.uid)
                }
            })
        }
    }

    private fun showGuardMe(info: GirgirUser.UserXDSHInfo?) {
        if (info == null) {
            requireView().findViewById<LinearLayout>(R.id.ll_guard_me).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_guard_me).visibility = View.VISIBLE
            GlideUtils.loadImage(requireView().findViewById<ImageView>(R.id.iv_guard_me), info.backgroundUrl)
        }
    }

    internal fun showPayGrowth(info: GirgirUser.UserInfo?) {
        // Null info or payGrowth leaves both views as they are. With no logos the text shows Lv
        // plus payLevel (level 5 gives "Lv5"); otherwise only the first logo is loaded.
        if (info?.payGrowth != null) {
            if (info.payGrowth.payGrowthLogos.isNullOrEmpty()) {
                // level
                requireView().findViewById<ImageView>(R.id.usercard_pay_growth_logo).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.usercard_pay_growth_level).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.usercard_pay_growth_level).text = String.format("Lv%d", info.payGrowth?.payLevel)
            } else {
                requireView().findViewById<TextView>(R.id.usercard_pay_growth_level).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.usercard_pay_growth_logo).visibility = View.VISIBLE
                // logo
                GlideUtils.loadImage(requireView().findViewById<ImageView>(R.id.usercard_pay_growth_logo), info.payGrowth?.payGrowthLogos?.get(0)?.logoUrl)
            }
        }
    }

    internal fun updateAgeBackground() {
        var drawable: Drawable? = null
        // Gender 0 and 1 each set an icon and background; any other value or null only centres the
        // text, and the start drawable is cleared because drawable stays null.
        when (builder?.userInfo?.gender) {
            0 -> {
                drawable = ResourceUtil.getDrawable(R.drawable.icon_girl)
                requireView().findViewById<TextView>(R.id.usercard_age).background = ResourceUtil.getDrawable(R.drawable.bg_pink_item)
            }
            1 -> {
                drawable = ResourceUtil.getDrawable(R.drawable.icon_boy)
                requireView().findViewById<TextView>(R.id.usercard_age).background = ResourceUtil.getDrawable(R.drawable.bg_blue_item)
            }

            else -> {
                requireView().findViewById<TextView>(R.id.usercard_age).gravity = Gravity.CENTER
            }
        }

        // Bounds are set first because setCompoundDrawablesRelative draws with the drawable's
        // existing bounds, here 8dp square.
        drawable?.setBounds(0, 0, DimensUtils.dp2px(8F), DimensUtils.dp2px(8F))
        requireView().findViewById<TextView>(R.id.usercard_age)?.setCompoundDrawablesRelative(drawable, null, null, null)
    }

    internal fun showAge() {

        val age = builder?.userInfo?.age

        LogFacade.info(TAG, "age = $age")

        // Hidden only when age is null; any number, 0 included, is shown as is.
        if (age != null) {
            //设置年龄
            LogFacade.info(TAG, "age uid = ${builder?.userInfo?.uid}")
            requireView().findViewById<TextView>(R.id.usercard_age).apply {
                visibility = View.VISIBLE
                text = "$age"
            }
        } else {
            LogFacade.info(TAG, "age is null")
            requireView().findViewById<TextView>(R.id.usercard_age).visibility = View.GONE
        }
    }

    internal fun showLocation() {
        val city = builder?.userInfo?.city
        // The view always shows: the city when non-empty, otherwise the location placeholder
        // string.
        if (!TextUtils.isEmpty(city)) {
            requireView().findViewById<TextView>(R.id.usercard_location).apply {
                visibility = View.VISIBLE
                text = city
            }
        } else {
            requireView().findViewById<TextView>(R.id.usercard_location).apply {
                visibility = View.VISIBLE
                text = resources.getText(R.string.location)
            }
        }
    }

    //VIP icon
    internal fun showVipIcon() {
        // Visible whenever vipLevelInfo exists; showNickName uses the same check for the name
        // colour.
        if (builder?.userInfo?.vipLevelInfo != null) {
            GlideUtils.loadImage(requireView().findViewById<ImageView>(R.id.usercard_is_vip), builder?.userInfo?.vipLevelInfo?.vipMedal ?: "")
            requireView().findViewById<ImageView>(R.id.usercard_is_vip).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.usercard_is_vip).visibility = View.GONE
        }
    }

    //设置昵称
    internal fun showNickName() {
        val nickName = builder?.userInfo?.nickName
        LogFacade.info(TAG, "setNickName = $nickName")
        requireView().findViewById<TextView>(R.id.usercard_nick_name).text = nickName
        requireView().findViewById<TextView>(R.id.usercard_nick_name).setTextColor(if (builder?.userInfo?.vipLevelInfo != null) ContextCompat.getColor(AppContextHolder.appContext, R.color.color_vip_name) else ContextCompat.getColor(AppContextHolder.appContext, R.color.color_262833))

        // 自己
        if (UserSession.getUid() == builder?.uid) {
            requireView().findViewById<IdentifyFlagView>(R.id.iv_identify_flag).updateData(true, builder?.userInfo?.identificationStatus == 1)
        } else {
            requireView().findViewById<IdentifyFlagView>(R.id.iv_identify_flag).updateData(builder?.userInfo?.identificationStatus == 1, builder?.userInfo?.identificationStatus == 1)
        }
    }

    //设置头像
    internal fun updateAvatar() {
        val headerUrl = builder?.let { it.userInfo?.avatarUrl }
        val avatarFrames = builder?.userInfo?.avatarFrames
        // Only the first frame is used. Without a frame the nickname row's top margin is 114dp,
        // with one 124dp.
        val avatarFrameUrl: String? = if (avatarFrames.isNullOrEmpty()) {
            ""
        } else {
            builder?.userInfo?.avatarFrames?.get(0)?.frameUrl
        }
        val titleRL = requireView().findViewById<LinearLayout>(R.id.ll_nickname)

        val titleLp = titleRL.layoutParams as ConstraintLayout.LayoutParams
        if (TextUtils.isEmpty(avatarFrameUrl)) {
            (titleLp).topMargin = DimensUtils.dp2px(114F)
        } else {
            (titleLp).topMargin = DimensUtils.dp2px(124F)
        }
        titleRL.layoutParams = titleLp
        requireView().findViewById<AvatarView>(R.id.usercard_header)?.let {
            it.updateAvatarAndFrameUrl(headerUrl, avatarFrameUrl)
        }

        // Own card only: the header check state is true when the current user's avatarStatus is
        // missing or equals AvatarStatus.getDefault().
        if (UserSession.getUid() == builder?.uid) {
            var avatarStatus = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarStatus
            if (avatarStatus == null) {
                avatarStatus = AvatarStatus.getDefault()
            }
            requireView().findViewById<AvatarView>(R.id.usercard_header)?.updateHeaderCheckState(avatarStatus == AvatarStatus.getDefault())
        }
    }

    //设置勋章
    internal fun showMedals() {
        // A null medals list returns here and leaves the container untouched. Items with an empty
        // iconUrl are skipped; if none remain the container is cleared and hidden, so a later
        // update without medals removes old ones.
        val medals = builder?.userInfo?.medals ?: return
        val list = ArrayList<MedalContainerLayout.DataItem>()
        if (medals.isNotEmpty()) {
            medals.forEach {
                val iconUrl = it.iconUrl
                if (iconUrl.length > 0) {
                    val dataItem = MedalContainerLayout.DataItem(null, iconUrl)
                    list.add(dataItem)
                }
            }
        }
        if (list.isNotEmpty()) {
            requireView().findViewById<MedalContainerLayout>(R.id.medal_container).apply {
                addMedal(list)
                visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<MedalContainerLayout>(R.id.medal_container)?.addMedal(ArrayList())
            requireView().findViewById<MedalContainerLayout>(R.id.medal_container).visibility = View.GONE
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Used in place of the default BottomSheetDialog; the transparent window lets the inflated
        // layout supply its own background.
        val dialog = FixHeightBottomSheetDialog(requireActivity(), R.style.AdviceBottomSheetDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    fun showDialog(manager: FragmentManager) {
        // Any fragment under TAG is removed in its own transaction first, so a new card replaces
        // an open one. show() commits normally, which throws after state is saved; that and any
        // other exception is logged, not rethrown. executePendingTransactions runs both
        // transactions at once and its result is only logged.
        try {
            val fragmentTransaction = manager.beginTransaction()
            manager.findFragmentByTag(TAG)?.let {
                fragmentTransaction.remove(it).commitAllowingStateLoss()
            }
            super.show(manager, TAG)
            manager.executePendingTransactions().let {
                LogFacade.info(TAG, "立即执行 $it")
            }
        } catch (e: Exception) {
            LogFacade.errorWithCause(TAG, "showDialog fail", e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Also the fragment tag used by showDialog, exposed read-only through tag for log calls
         * such as UserInfoObserver's.
         */
        private var TAG = "UserCardDialog"
        val tag: String
            get() = TAG

        fun newInstance(builder: UserCardBuilder): UserCardDialog {
            val userCardDialog = UserCardDialog()
            userCardDialog.builder = builder

            return userCardDialog
        }
    }


}
