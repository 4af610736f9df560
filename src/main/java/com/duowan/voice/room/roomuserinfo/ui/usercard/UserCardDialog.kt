/*
 * Shows a bottom-sheet card for a room user and routes the viewer's actions on that user to a
 * host. Callers attach a UserCardBuilder through create2, set listener, then call show.
 * onViewCreated fills the header and action buttons from the builder, and onUserInfoChanged later
 * stores a fresh UserInfo for the same uid and redraws the profile views. Most button clicks
 * report an analytics event, pass the target uid to UserCardActionListener and dismiss the sheet.
 * All view lookups use the safe-call operator, so a call made before the view exists or after it
 * is gone changes nothing.
 */
package com.duowan.voice.room.roomuserinfo.ui.usercard

import android.app.Dialog
import android.content.Context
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
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.room.entity.RoomAccostConfig
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.IdentifyFlagView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.MedalContainerLayout
import com.dorvarex.girgir.framework.widget.dialog.FixHeightBottomSheetDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yy.hiidostatis.defs.obj.Property
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import service.ServiceHub
import log.Log2
import app.url.ChannelType2
import auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.live.ILiveCallback
import tv.athena.live.utils.DimensUtils
import tv.athena.util.RuntimeContext

/**
 * 点击头像时的dialog
 *
 */

class UserCardDialog : BottomSheetDialogFragment() {

    /**
     * Holds the target uid, seat position, viewer and target roles and the profile shown on the
     * card. create2 sets it before the card is shown, and onUserInfoChanged replaces its userInfo
     * and sameGender. Reads fall back through safe calls, so a null builder leaves the card mostly
     * at its layout defaults.
     */
    var user_card_data: UserCardBuilder? = null

    /**
     * The cast to BaseActivity happens outside the try block in show(manager), so any other
     * Context throws ClassCastException to the caller.
     */
    fun show(context: Context) {
        val supportFragmentManager = (context as BaseActivity).supportFragmentManager
        show(supportFragmentManager )
    }

    /**
     * Applies the UserCardBottomDialog style, drops the title bar and lets an outside tap cancel
     * the sheet. The transparent window background leaves the inflated layout as the only thing
     * painting the sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = FixHeightBottomSheetDialog(requireActivity(), R.style.UserCardBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }


    /**
     * Inflates with attachToRoot false, because the fragment adds the returned view to the dialog
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(
            R.layout.layout_room_dialog_usercard, container, false
        )
    }

    /**
     * initHeader runs first because it hides the more entry and the bottom bar on the viewer's own
     * card. setupViews then configures the chat, gift and mic buttons, and initClickListeners
     * wires the more entry and the avatar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader()
        setupViews()
        initClickListeners()
    }

    /**
     * Result of the IM session lookup in initChatButton. It is written on an IO coroutine and read
     * on the main thread to style the chat button.
     */
    private var have_session : Boolean? = false

    /**
     * Receives every user action the card offers. While it is null, clicks still log, report
     * events and dismiss, but nothing else happens.
     */
    var listener: UserCardActionListener? = null

    /**
     * create2 is the only shown path that attaches a builder to a new instance. TAG serves both as
     * the log tag and as the fragment tag used by show(manager) to find an earlier card.
     */
    companion object Factory {
        private var TAG = "UserCardDialog"
        fun getTag(): String = TAG
        fun create2(builder : UserCardBuilder): UserCardDialog {
            val instance = UserCardDialog()
            instance.user_card_data = builder
            Log2.info(TAG, "UserCardDialog builder $builder")
            return instance
        }
    }

    /**
     * Runs when the mic button is tapped and the target is on a seat. It reports key9 as
     * liveBizType, or 1 when that is missing, asks the listener to close the target's link and
     * then dismisses without waiting for a result.
     */
    private fun closeMicSession() {
        val event = Property()
        event.putString(
            "key9",
            (user_card_data?.liveBizType?:1).toString()
        )
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent("20801", "0005", event)
        Log2.info(TAG, "close Mic mTargetUid = ${user_card_data?.targetUid}")
        user_card_data?.apply {
            listener?.closeLink(targetUid)
        }
        dismissAllowingStateLoss()
    }

    /**
     * Mic button action for a target who is not on a seat. It reports the same key9 value as
     * closeMicSession under its own event id, asks the listener to invite the target's uid and
     * dismisses.
     */
    private fun inviteUser() {
        val event = Property()
        event.putString(
            "key9",
            (user_card_data?.liveBizType?:1).toString()
        )
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent("20801", "0004", event)
        user_card_data?.apply {
            listener?.inviteToLink(targetUid)
        }
        dismissAllowingStateLoss()
    }


    /**
     * Each listener is attached only if its view exists in the inflated layout.
     */
    fun initClickListeners() {
        view?.findViewById<TextView>(R.id.usercard_more)?.let { moreView ->
            moreView.setOnClickListener {
                onMoreClick(it)
            }
        }

        view?.findViewById<AvatarView>(R.id.usercard_header)?.let { headView ->
            headView.setOnClickListener {
                onHeaderClick(it)
            }
        }
    }

    /**
     * Any fragment already registered under TAG is removed in its own committed transaction, so
     * only one card stays in the manager. super.show adds this card under the same tag, and
     * executePendingTransactions runs it at once so the dialog is attached before the call
     * returns. super.show commits with commit(), which throws once the activity state is saved;
     * that and any other exception is logged, not rethrown.
     */
    fun show(manager: FragmentManager ) {
        try {
            val ft = manager.beginTransaction()
            val prev = manager.findFragmentByTag(TAG)
            if (prev != null) {
                ft?.remove(prev)?.commitAllowingStateLoss()
            }
            super.show(manager,  TAG )
            val pendingActionCount: Boolean = manager.executePendingTransactions()
            Log2.info(TAG, "立即执行 $pendingActionCount")
        } catch (ex: Exception) {
            Log2.errorWithCause(TAG, "showDialog fail", ex)
        }

    }

    /**
     * Reports the more-entry event with the key9 business type, lets the listener open the role or
     * permission dialog for the target uid, then closes this card. With no builder, no dialog is
     * requested, but the card still closes.
     */
    private fun onMoreClick(view: View) {
        val event = Property()
        event.putString(
            "key9",
            (user_card_data?.liveBizType?:1).toString()
        )
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent("20801", "0002", event)
        // show role change dialog
        user_card_data?.let { listener?.showPermissionOperateDialog(it.targetUid) }
        dismissAllowingStateLoss()
    }

    /**
     * The VIP image is shown whenever vipLevelInfo is present. NORMAL and SENIOR levels pick their
     * own drawables, and any other level sets no image on the now visible view. Without
     * vipLevelInfo the image is removed from layout with GONE.
     */
    fun updateVipIcon() {
        //显示用户用户VIP图标
        val vipLevelInfo = user_card_data?.userInfo?.vipLevelInfo
        if (vipLevelInfo != null) {
            view?.findViewById<ImageView>(R.id.usercard_is_vip)?.apply {
                visibility = View.VISIBLE
                vipLevelInfo.vipLevel.apply {
                    when (this) {
                        UserVipLevel.NORMAL.level -> setImageResource(R.drawable.icon_user_vip_w_32_h_18)
                        UserVipLevel.SENIOR.level -> setImageResource(R.drawable.icon_user_svip_w_32_h_18)
                    }
                }
            }
        } else {
            view?.findViewById<ImageView>(R.id.usercard_is_vip)?.visibility = View.GONE
        }
    }

    /**
     * Does nothing when the builder, userInfo or medals list is null, so the container keeps its
     * earlier state. Medals with an empty iconUrl are dropped. For example, three medals where one
     * has an empty URL give two items. If no item remains, an empty list is passed and the
     * container is hidden.
     */
    fun updateMedals() {
        // add medal
        user_card_data?.userInfo?.medals?.apply {
            val list: ArrayList<MedalContainerLayout.DataItem> = ArrayList()
            if (isNotEmpty()) {
                for (medal in this) {
                    if (medal.iconUrl.length > 0) {
                        list.add(
                            MedalContainerLayout.DataItem(
                                iconUrl = medal.iconUrl
                            )
                        )
                    }
                }
            }
            val view = view?.findViewById<MedalContainerLayout>(R.id.medal_container)
            if (list.isNotEmpty()) {
                view?.addMedal(list)
                view?.visibility = View.VISIBLE
            } else {
                view?.addMedal(ArrayList())
                view?.visibility = View.GONE
            }
        }
    }


    /**
     * Returns silently when the current user's info or the target's info is unavailable. A target
     * gender of 2, or one equal to the viewer's own gender, is logged and does not open the
     * profile. Every other case opens the target's profile through IUserService.toProfile.
     */
    private fun onHeaderClick(view: View?) {
        val userService = ServiceHub.AxisServices.getService(IUserService::class.java)
        val mineUserInfo = userService?.getCurrentUserInfo() ?: return
        val targetUserInfo = user_card_data?.userInfo ?: return
        val gender = targetUserInfo.gender
        if (gender == 2 || gender == mineUserInfo.gender) {
            Log2.info(
                TAG,
                "jump to profile not handle this target gender $gender."
            )
            return
        }
        ServiceHub.AxisServices.getService(IUserService::class.java)
            ?.toProfile(targetUserInfo.uid)
    }


    /**
     * A missing seatPos becomes -1 and returns early, leaving the ban button at its layout
     * default. Otherwise, visibility is set from roles first, so it holds even when no mic stream
     * info exists for the seat. The uid comes from the seat's current occupant, or 0 if the seat
     * has no user. An anchorBanStatus of exactly 1 is treated as already banned by the anchor.
     */
    fun initMicBanOperateButton() {
        // check current user seat mic status
        val userMicPosition = user_card_data?.seatPos ?: -1
        Log2.info(TAG, "init mac ban op, seat position = $userMicPosition.")
        // invalid mic position, skip
        if (userMicPosition == -1) {
            Log2.info(TAG, "invalid user mic pos.")
            return
        }

        this.updateMicBanVisibility()

        val micInfo = ZeusRoom.findMicStreamInfo(userMicPosition) ?: return
        val uid = micInfo.user?.uid ?: 0L
        Log2.info(TAG, "user $uid is ban by anchor = ${micInfo.anchorBanStatus}.")
        updateMicBanVisibility()
        val isBanByAnchor = micInfo.anchorBanStatus == 1
        this.view?.findViewById<TextView>(R.id.tv_mic_ban_operate)?.apply {
            text =
                if (isBanByAnchor) AppContextHolder
                    .getString(R.string.room_user_dialog_mic_ban_cancel)
                else AppContextHolder
                    .getString(R.string.room_user_dialog_mic_ban)

            // isBanByAnchor is captured when the button is set up, so a click sends the opposite
            // of that snapshot. A banned user gets status 0 and anyone else gets 1, even if the
            // seat changed meanwhile.
            ClickUtils.setOnClick(this) {
                val status = if (isBanByAnchor) 0 else 1
                this@UserCardDialog.listener?.updateUserAudioControlStatus(uid, status, object :
                    ILiveCallback<Lpfm2ClientInterconnect.UpdateAudioStatusResp> {
                    // A success toast appears only for baseResp.code 0, but the card is dismissed
                    // for any response, including a non-zero code, which shows no toast.
                    override fun onDataLoaded(data: Lpfm2ClientInterconnect.UpdateAudioStatusResp) {
                        if (data.baseResp.code == 0) {
                            ToastUtils.showToastRes(R.string.operate_suc)
                        }
                        this@UserCardDialog.dismissAllowingStateLoss()
                    }

                    override fun onDataNotAvailable(code: Int, err: String) {
                        ToastUtils.showToastRes(R.string.operate_failed)
                        this@UserCardDialog.dismissAllowingStateLoss()
                    }
                })
            }
        }
    }

    /**
     * Hidden unless the viewer is the anchor or an admin, and also hidden when the target is the
     * anchor. For example, an admin viewing a non-anchor guest sees the button, while the same
     * admin viewing the anchor does not.
     */
    fun updateMicBanVisibility() {
        val vivCountRole =
            view?.findViewById<TextView>(R.id.tv_mic_ban_operate) ?: return
        if (user_card_data?.selfAnchor != true && user_card_data?.admin != true) {
            vivCountRole.visibility = View.GONE
            return
        }
        if (user_card_data?.targetUserIsAnchor == true) {
            vivCountRole.visibility = View.GONE
        } else {
            vivCountRole.visibility = View.VISIBLE
        }
    }

    /**
     * Visible only to admins or the anchor. When the target is on a seat, the label is the
     * down-mic text and a click runs closeMicSession; otherwise it shows the up-mic text and runs
     * inviteUser. The divider needs both conditions: a privileged viewer and a target on a seat.
     */
    fun initMicOperateButton() {
        val visibility = user_card_data?.admin == true || user_card_data?.selfAnchor == true
        val isOnMic = user_card_data?.targetUserIsOnMicSeat  == true
        view?.findViewById<View>(R.id.mic_operate_divider)?.apply {
            this.visibility = if (visibility && isOnMic) View.VISIBLE else View.GONE
        }
        view?.findViewById<TextView>(R.id.tv_mic_operate)?.apply {
            if (visibility) {
                text = getString(if (isOnMic) R.string.room_sdownmic else R.string.room_supmic)
                ClickUtils.setOnClick(this) {
                    if (isOnMic) {
                        closeMicSession()
                    } else {
                        inviteUser()
                    }
                }
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.GONE
            }
        }
    }

    /**
     * Skipped entirely when userInfo or payGrowth is null. With no logos, the logo is hidden and
     * the level is shown as text, so payLevel 5 becomes "Lv5". Otherwise the level text is hidden
     * and only the first logo's URL is loaded through Glide.
     */
    fun updatePayGrowth(userInfo: UserInfo?) {
        // update pay growth
        userInfo?.payGrowth?.apply {
            // logos 为空，显示 level
            if (payGrowthLogos == null || payGrowthLogos.isEmpty()) {
                view?.findViewById<ImageView>(R.id.usercard_pay_growth_logo)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.usercard_pay_growth_level)?.apply {
                    visibility = View.VISIBLE
                    text = "Lv%d".format(payLevel)
                }
            } else {
                // update logo, hide level
                view?.findViewById<TextView>(R.id.usercard_pay_growth_level)?.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.usercard_pay_growth_logo)?.apply {
                    visibility = View.VISIBLE
                    GlideUtilsKt.loadImage(this, payGrowthLogos[0].logoUrl)
                }
            }
        }
    }


    /**
     * 根据数据更新 dialog view
     */
    fun onUserInfoChanged(userInfo: GirgirUser.UserInfo) {
        // getString, activity and the dialog shown below all need an attached fragment, so late
        // callbacks after removal are ignored.
        if (!isAdded()) {
            Log2.info(TAG, "onUserInfoChanged !isAdded return")
            return
        }
        Log2.info(TAG, "it.uid = ${userInfo.uid}, mBuilder.uid = ${user_card_data?.targetUid}")
        // Profile updates for any other uid are ignored, so one shared source of user info can
        // feed the card safely.
        if (userInfo.uid == user_card_data?.targetUid) {
            // 先判断性别 是否属于同性
            val userService = ServiceHub.AxisServices.getService(IUserService::class.java)
            val userInfo1 = userService?.getCurrentUserInfo()
            val myGender = userInfo1?.gender
            val targetUserGender = userInfo.gender
            Log2.info(
                TAG,
                "myGender:${myGender} targetUserGender:${targetUserGender}"
            )
            // True only when the viewer's gender is known and equal to the target's.
            // initChatButton reads this flag to show or hide the chat entry.
            user_card_data?.sameGender =
                (myGender != null && myGender == targetUserGender)
            user_card_data?.userInfo = userInfo

            // For a forbidStatus of 1, the block state for the target is read (uid 0 if missing),
            // and a tip dialog is shown whose confirm text depends on it. Confirming blocks the
            // user only if they are not blocked yet. The stored userInfo is then replaced with an
            // empty UserInfo, so the refresh below shows defaults instead of this user's profile.
            if (userInfo.forbidStatus == 1) {
                val mFollowService = ServiceHub.AxisServices.getService(IFollowService::class.java)
                val mHasBlocked = mFollowService?.getBlockStatusData(user_card_data?.targetUid?:0)?.value ?: false
                CommonDialog.Builder()
                    .content(getString(R.string.anti_garbage_user_banned_tips))
                    .confirmText(
                        if (mHasBlocked) getString(
                            R.string.confirm
                        ) else getString(
                            R.string.fobid_block_confirm
                        )
                    )
                    .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            if (!mHasBlocked) {
                                mFollowService?.setBlocked(
                                    true,
                                    userInfo.uid
                                )
                            }
                            dismiss()
                        }
                    }).dismissCallback { dismiss() }.build().show(activity)
                user_card_data?.userInfo = GirgirUser.UserInfo()
            }
            // Redraws every profile-driven view from the stored userInfo. initChatButton runs last
            // so it sees the sameGender and gender values just stored.
            updateAge()
            updateGenderLabel()
            updateLocation()
            updateVipIcon()
            updatePayGrowth(userInfo)
            updateNickName()
            updateAvatar()
            updateMedals()
            initChatButton()
        }
    }

    /**
     * Gender 0 uses the female icon and age background, and 1 uses the male ones. Any other value
     * gets no icon and centered age text, with the background left as it was.
     */
    fun updateGenderLabel() {
        val defaultDrawable: Drawable? = null
        var drawable: Drawable? = defaultDrawable
        // 性别 ic
        when (user_card_data?.userInfo?.gender) {
            0 -> {
                drawable = AppContextHolder.getDrawable(R.drawable.ico_female)
                view?.findViewById<TextView>(R.id.usercard_age)?.setBackground(
                    AppContextHolder.getDrawable(R.drawable.bg_usercard_age_female)
                )
            }
            1 -> {
                drawable = AppContextHolder.getDrawable(R.drawable.ico_male)
                view?.findViewById<TextView>(R.id.usercard_age)?.setBackground(
                    AppContextHolder.getDrawable(R.drawable.bg_usercard_age_male)
                )
            }
            else -> {
                view?.findViewById<TextView>(R.id.usercard_age)?.apply {
                    gravity = Gravity.CENTER
                }
            }
        }

        // setCompoundDrawablesRelative draws the drawable at its current bounds, so the icon is
        // sized to 8dp square first. A null drawable clears the start icon.
        drawable?.setBounds(0, 0, DimensUtils.dp2px(8f), DimensUtils.dp2px(8f))
        view?.findViewById<TextView>(R.id.usercard_age)
            ?.setCompoundDrawablesRelative(drawable, null, null, null)
    }

    /**
     * The location line is made visible on every call. It shows the province, or the
     * home_city_nogps string when the province is null or empty.
     */
    fun updateLocation() {
        val location = user_card_data?.userInfo?.province
        view?.findViewById<TextView>(R.id.usercard_location)?.apply {
            visibility = View.VISIBLE
            if (!TextUtils.isEmpty(location)) {
                text = location
            } else {
                text = this@UserCardDialog.resources.getText(R.string.home_city_nogps)
            }
        }
    }


    /**
     * Runs from setupViews and again from onUserInfoChanged. The chat entry and its divider are
     * shown only when sameGender is true. The label and style change only when the accost config
     * exists. Otherwise the click listener is still set, but the text stays as the layout defines
     * it.
     */
    fun initChatButton() {
        // 是否属于同一个性别
        if (isTrue(user_card_data?.sameGender)) {
            view?.findViewById<FrameLayout>(R.id.fl_chat)?.show()
            view?.findViewById<View>(R.id.chat_divider)?.show()
        } else {
            view?.findViewById<FrameLayout>(R.id.fl_chat)?.hide()
            view?.findViewById<View>(R.id.chat_divider)?.hide()
        }

        user_card_data?.apply {
            val uid = this.targetUid
            // 判断跟目标用户是否已经边聊过了
            val accostConfig = AppConfigV2.getValue(
                AppConfigKey.ROOM_ACOOST_CONIFG,
                RoomAccostConfig::class.java
            )
            if (accostConfig != null) {
                // The gift requirement comes from the target's gender: 1 reads the male flag and
                // any other value reads the female flag.
                val accostNeedGift =
                    if (user_card_data?.userInfo?.gender == 1) accostConfig.accostNeedGiftMale else accostConfig.accostNeedGiftFemale
                // The IM session lookup runs on the IO dispatcher in the fragment's
                // lifecycleScope, so it is cancelled when the fragment is destroyed. View changes
                // are switched back to the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    have_session =
                        ServiceHub.AxisServices.getService(IIMChatService::class.java)?.haveSessionWithUid(uid) ?: false
                    if (have_session != null) {
                        withContext(Dispatchers.Main) {
                            Log2.info(TAG, "initChatButton haveSessionWithUid${have_session} uid:${uid}")
                            view?.findViewById<TextView>(R.id.tv_chat)?.apply {
                                // An existing session always shows the plain chat text. Without
                                // one, the text becomes the gift-accost prompt only if the config
                                // requires a gift, and stays plain chat otherwise.
                                text = this@UserCardDialog.context?.getString(if (isTrue(have_session)) R.string.profile_chat else if (accostNeedGift) R.string.send_gift_accost else R.string.profile_chat)
                            }
                            view?.findViewById<TextView>(R.id.tv_chat)?.apply {
                                setTextColor(
                                    AppContextHolder
                                        .getColor(if (isTrue(have_session)) R.color.white else R.color.text_0_1d1d1d)
                                )
                            }
                            // Only an existing session gets the filled ff6959 background and white
                            // text. Otherwise the background is cleared and the text uses the dark
                            // color.
                            view?.findViewById<TextView>(R.id.tv_chat)?.apply {
                                background =
                                    if (isTrue(have_session)) ContextCompat.getDrawable(
                                        requireContext(),
                                        R.drawable.bg_shape_ff6959_corner
                                    ) else {
                                        null
                                    }
                            }
                        }
                    }
                }
            }
        }

        view?.findViewById<TextView>(R.id.tv_chat)?.setOnClickListener {
            onChatClick(it)
        }
    }

    /**
     * Hands the current userInfo to the listener's accost call with checkPosition true and a
     * callback that ignores its result. The card is dismissed even when userInfo is null and no
     * call is made.
     */
    private fun onChatClick(it: View?) {
            val userInfo = user_card_data?.userInfo
            userInfo?.apply {
                listener?._accostUser(
                    userInfo,
                    true,
                    fun(retResult: Boolean) {

                    })
            }
            dismissAllowingStateLoss()
    }


    /**
     * Reports the card-open event with key3 as the enter type, key7 as the medal count (0 when
     * userInfo is not loaded yet) and key9 as the business type, defaulting to 1. The avatar is
     * cleared until updateAvatar fills it, and the anchor badge appears only for an anchor target.
     */
    fun initHeader() {
        val event = Property()
        event.putString(
            "key3",
            user_card_data?.hiidoEnterType
        )
        event.putString(
            "key7",
            (user_card_data?.userInfo?.medals?.size?:0).toString()
        )
        event.putString(
            "key9",
            (user_card_data?.liveBizType?:1).toString()
        )
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent("20801", "0001", event)
        view?.findViewById<AvatarView>(R.id.usercard_header)
            ?.updateAvatarUrl(null)

        view?.findViewById<ImageView>(R.id.usercard_anchor_label)?.apply {
            val isAnchor = user_card_data?.targetUserIsAnchor == true
            this.visibility = if (isAnchor) View.VISIBLE else View.GONE
        }

        val currentUid = UserSession.currentUid()
        if (user_card_data != null) {
            // On the viewer's own card, the more entry, divider and bottom action bar are hidden,
            // and the background shrinks to 190dp to match.
            if (currentUid == user_card_data?.targetUid) {
                // 给自己查看，没有 底部的选项
                view?.findViewById<TextView>(R.id.usercard_more)?.apply {
                    visibility = View.GONE
                }

                view?.findViewById<View>(R.id.vertical_divider)?.apply {
                    visibility = View.GONE
                }

                view?.findViewById<LinearLayout>(R.id.usercard_bottom_bar)?.apply {
                    visibility = View.GONE
                }

                view?.findViewById<FrameLayout>(R.id.usercard_bg)?.apply {
                    val params = this.layoutParams
                    params?.height = DimensUtils.dp2px(190f)
                    this.layoutParams = params
                }
            }
        }
    }

    /**
     * The age text is shown whenever a value is reached and hidden when the builder or its
     * userInfo is missing. The uid is looked up only for the log line.
     */
    fun updateAge() {
        // 年龄
        val userInfo = user_card_data?.userInfo?.age
        Log2.info(TAG, "age = ${userInfo}")
        if (userInfo != null) {
            val uid = user_card_data?.userInfo?.uid
            Log2.info(TAG, "age uid = ${uid}")
            view?.findViewById<TextView>(R.id.usercard_age)
                ?.apply {
                    visibility = View.VISIBLE
                    text = userInfo.toString()
                }
        } else {
            Log2.info(TAG, "age is null")
            view?.findViewById<TextView>(R.id.usercard_age)?.visibility = View.GONE
        }
    }

    /**
     * The frame URL is the first avatar frame's URL, or an empty string when there are no frames.
     * The nickname row's top margin is 114dp without a frame and 124dp with one, since the frame
     * takes more height. The cast needs the row's parent to be a ConstraintLayout.
     */
    fun updateAvatar() {
        val headerUrl = user_card_data?.userInfo?.avatarUrl
        val headerBoxUrl = if (user_card_data?.userInfo?.avatarFrames.isNullOrEmpty()) {
            ""
        } else {
            user_card_data?.userInfo?.avatarFrames?.get(0)?.frameUrl
        }
        this@UserCardDialog.view?.findViewById<LinearLayout>(R.id.ll_nickname)?.apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            if (TextUtils.isEmpty(headerBoxUrl)) {
                layoutParams.topMargin = DimensUtils.dp2px(114f)
            } else {
                layoutParams.topMargin = DimensUtils.dp2px(124f)
            }
            this.layoutParams = layoutParams
        }
        view?.findViewById<AvatarView>(R.id.usercard_header)?.apply {
            updateAvatarAndFrameUrl(headerUrl, headerBoxUrl)
            val currentUid = UserSession.currentUid()
            if (user_card_data != null) {
                // Only on the viewer's own card, the header check state is true when the viewer's
                // avatarStatus equals ChannelType2.firstType, or when no status is available,
                // because it then falls back to firstType.
                if (currentUid == user_card_data?.targetUid) {
                    val userAvatarStatus =
                        ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarStatus
                    val realStatus = userAvatarStatus
                        ?: ChannelType2.firstType
                    updateHeaderCheckState(realStatus == ChannelType2.firstType)
                }
            }
        }
    }

    /**
     * A VIP user's nickname uses the text_76_ff3434 color, and anyone else gets the dark default.
     */
    fun updateNickName() {
        val nickName = user_card_data?.userInfo?.nickName
        Log2.info(TAG, "setNickName = ${nickName}")
        view?.findViewById<TextView>(R.id.usercard_nick_name)?.apply {
            setText(nickName)
            val vipLevelInfo = user_card_data?.userInfo?.vipLevelInfo
            val nickNameColor = if (vipLevelInfo != null) ContextCompat.getColor(RuntimeContext.getAppContext(), R.color.text_76_ff3434) else {
                ContextCompat.getColor(RuntimeContext.getAppContext(), R.color.text_0_1d1d1d)
            }
            setTextColor(nickNameColor)
        }
        // 本人看自己的名片，需要认证
        val currentUid = UserSession.currentUid()
        val iv_identify_flag = this.view?.findViewById<IdentifyFlagView>(R.id.iv_identify_flag)
                                // identify is true only for an identificationStatus of 1. On the
                                // viewer's own card the flag gets true as its first argument,
                                // while other cards pass identify for both arguments.
                                val identify = user_card_data?.userInfo?.identificationStatus == 1
                                if (currentUid == user_card_data?.targetUid) {
                                    iv_identify_flag?.updateData(true, identify)
                                } else {
                                    iv_identify_flag?.updateData(identify, identify)
                                }

    }

    /**
     * The gift button appears only when the target sits on a mic seat. A click passes the target
     * uid (0 if missing) and userInfo to showGift, reports the gift event and dismisses. The
     * divider copies the button's final visibility in both branches.
     */
    fun initGiftButton() {
        // gif button
        this.view?.findViewById<TextView>(R.id.tv_gift)?.apply {
            // 赠送礼物 在麦上 的 宣传文案
            if (isTrue(user_card_data?.targetUserIsOnMicSeat)) {

                this.text = AppContextHolder.getString(
                    R.string.user_card_room_ssendgift
                )
                ClickUtils.setOnClick(this) {
                    val mTargetUid = user_card_data?.targetUid ?: 0
                    listener?.showGift(mTargetUid, user_card_data?.userInfo)
                    //送礼物
                    ServiceHub.AxisServices.getService(IHiido::class.java)
                        ?.sendEvent("54001", "0014", "1")
                    dismissAllowingStateLoss()
                }
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.GONE
            }
            this@UserCardDialog.view?.findViewById<View>(R.id.gift_divider)?.let {
                it.visibility = this.visibility
            }
        }
    }


    /**
     * The chat button comes first, then gift, mic operate and mic ban. The mic ban step reuses the
     * roles that decided mic operate visibility.
     */
    fun setupViews() {
        // chat button
        // gift button
        // mic operate button
        initChatButton()
        initGiftButton()
        initMicOperateButton()
        // mic ban operate button
        initMicBanOperateButton()
    }


    /**
     * Implemented by the host room. The card only calls these methods and never waits for them,
     * except through the callback passed to updateUserAudioControlStatus.
     */
    interface UserCardActionListener {
        fun showGift(targetUid: Long, mUserInfo: UserInfo?)
        fun toUserCard(targetUid: Long)
        fun inviteToLink(targetUid: Long)
        fun closeLink(targetUid: Long)
        /**
         * The card sends status 0 to lift an anchor ban and 1 to set one, and always passes a
         * non-null callback.
         */
        fun updateUserAudioControlStatus(
            targetUid: Long,
            status: Int,
            callback: ILiveCallback<Lpfm2ClientInterconnect.UpdateAudioStatusResp>?
        )

        /**
         * The card passes checkPosition as true and a callback that ignores retResult.
         */
        fun _accostUser(mUserInfo: UserInfo, checkPosition: Boolean, function: ((retResult: Boolean) -> Unit)?)

        fun showPermissionOperateDialog(mTargetUid: Long)

    }


}
