/*
 * Binds a list of users, each paired with a link invite status, into rows showing an avatar,
 * nickname, VIP badge, gender and age, an online dot, a pay-growth badge or medal, and an action
 * button. The adapter's flags are read while each row is bound, so they should be set before the
 * list is bound or refreshed. Each ViewHolder fills its row in initializeData. That method sends
 * row taps to onUserClick and sends option or free-invite taps to onOptionClick with a charge
 * flag. It calls updatePayGrowth before updateMedals because medals are hidden whenever a
 * pay-growth badge is visible.
 */
package com.duowan.voice.room.roomlink.seat.apply

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import axis.ServiceHub
import app.url.ChannelType2
import auth.IdGenerator
import com.duowan.voice.room.roomlink.LinkInviteStatus
import com.duowan.voice.room.roomlink.UserInfoWithLinkStatus
import com.duowan.voice.videochat.R
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.DateUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.MedalContainerLayout
import com.dorvarex.girgir.framework.widget.SexAgeView
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

class LinkUserListAdapter(context: Context?) : BaseRecycleAdapter<UserInfoWithLinkStatus>(context) {
    /**
     * 是否显示用户在线状态
     */
    var showOnlineStatus: Boolean = false

    var inviteEnabled: Boolean =false
    /**
     * 点击监听器
     */
    var clickListener: OnLinkUserClickListner? = null
    /**
     * 是否收费模式
     */
    var chargeMode:Boolean = false

    /**
     * 收费模式下是否对 gender 为 1 的用户收费
     */
    var genderChargeEnabled:Boolean = false

    /**
     * The item is inflated with the parent so its layout params apply, with attachToRoot false
     * because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_room_link_user_list, parent, false)
        return ViewHolder(itemView)
    }


    /**
     * 列表子项点击监听器
     */
    interface OnLinkUserClickListner {
        /**
         * 子项点击事件
         *
         * @param userInfo 用户信息
         */
        fun onUserClick(userInfo: GirgirUser.UserInfo)

        /**
         * The row computes charge: the free-invite button always passes true, and the option
         * button passes false only when genderChargeEnabled is set and the user's gender is 1.
         */
        fun onOptionClick(userInfo: UserInfoWithLinkStatus, position: Int, charge: Boolean)
    }

    /**
     * Every view lookup is nullable because itemView may be null, so each later access uses a safe
     * call.
     */
    inner class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        private val avatarView: AvatarView? = itemView?.findViewById(R.id.avatarView)
        private val nicknameView: TextView? = itemView?.findViewById(R.id.tv_nickname)
        private val optionView: TextView? = itemView?.findViewById(R.id.tv_option)
        private val inviteFreeView: TextView? = itemView?.findViewById(R.id.tv_invite_free)
        private val sexAgeView: SexAgeView? = itemView?.findViewById(R.id.sexAgeView)
        val vipView: ImageView? = itemView?.findViewById(R.id.iv_vip)
        private val onlineView: View? = itemView?.findViewById(R.id.view_online)
        private val payGrowthLogoView: ImageView? = itemView?.findViewById(R.id.personal_pay_growth_logo)
        val payGrowthLevelView: TextView? = itemView?.findViewById(R.id.personal_tv_pay_growth_level)
        private val medalContainer: MedalContainerLayout? = itemView?.findViewById(R.id.medal_container)

        override fun initializeData(i: Int) {
            val userInfoWithLinkStatus = items[i]
            // The frame URL is the first avatar frame's frameUrl, or an empty string when the
            // frame list is null or empty.
            avatarView?.updateAvatarAndFrameUrl(userInfoWithLinkStatus?.userInfo?.avatarUrl, userInfoWithLinkStatus?.userInfo?.avatarFrames.let { if (it.isNullOrEmpty()) "" else it[0]?.frameUrl })
            val uid = IdGenerator.getMyUid()
            // Only the current user's own row gets a header check state; avatarStatus falls back
            // to ChannelType2.firstType when the service or its user info is missing.
            if (uid == userInfoWithLinkStatus?.userInfo?.uid) {
                val service = ServiceHub.getService(IUserService::class.java)
                val avatarStatus = service?.getCurrentUserInfo()?.avatarStatus ?: ChannelType2.firstType
                avatarView?.updateHeaderCheckState(avatarStatus == ChannelType2.firstType)
            }
            val vipInfo = userInfoWithLinkStatus?.userInfo?.vipLevelInfo
            if (vipInfo == null) {
                vipView?.visibility = View.GONE
            } else {
                vipView?.visibility = View.VISIBLE
                // NORMAL maps to the vip icon and SENIOR to the svip icon.
                if (vipInfo.vipLevel == UserVipLevel.NORMAL.level) {
                    vipView?.setImageResource(R.drawable.icon_user_vip_w_32_h_18)
                } else if (vipInfo.vipLevel == UserVipLevel.SENIOR.level) {
                    vipView?.setImageResource(R.drawable.icon_user_svip_w_32_h_18)
                }
            }
            nicknameView?.text = userInfoWithLinkStatus?.userInfo?.nickName
            // A missing gender becomes 0 and a missing birthday 0L, and the age shown is
            // DateUtils.yearsSince of that birthday.
            sexAgeView?.updateData(userInfoWithLinkStatus?.userInfo?.gender?:0, DateUtils.yearsSince(userInfoWithLinkStatus?.userInfo?.birthday?:0L))

            // Click handlers are replaced on every bind so they capture this row's item and
            // position i; when the network is unavailable, a toast is shown and the callback is
            // skipped.
            optionView?.let {
                ClickUtils.onClick(it) {
                    if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
                        ToastUtils.showToastRes(R.string.network_error)
                        return@onClick
                    }
                    // For example, with genderChargeEnabled false charge is true; with it true,
                    // gender 1 gives false and gender 2 gives true.
                    clickListener?.onOptionClick(userInfoWithLinkStatus, i,if (!genderChargeEnabled) true else userInfoWithLinkStatus.userInfo.gender!=1)
                }
            }

            itemView.setOnClickListener {
                // This requires userInfo to be non-null, because the !! throws otherwise.
                clickListener?.onUserClick(userInfoWithLinkStatus?.userInfo!!)
            }
            inviteFreeView?.let {
                ClickUtils.onClick(it) {
                    if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
                        ToastUtils.showToastRes(R.string.network_error)
                        return@onClick
                    }
                    clickListener?.onOptionClick(userInfoWithLinkStatus, i, true)
                }
            }
            // The button is reset to visible with orange background and white text before the
            // status switch, since INVITED and ACCEPTED turn it grey and EMPTY hides it; without
            // the reset a recycled row would keep that look.
            optionView?.visibility = View.VISIBLE
            optionView?.setBackgroundResource(R.drawable.shape_orange_rad_half)
            optionView?.setTextColor(ContextCompat.getColor(context, R.color.text_8_ffffff))
            // The free-invite button shows only when chargeMode and genderChargeEnabled are both
            // on, gender is 1 and status is INVITE; for example, the same user with status INVITED
            // gets GONE.
            inviteFreeView?.visibility = if (!chargeMode || !genderChargeEnabled||userInfoWithLinkStatus.userInfo.gender != 1) {
                View.GONE
            } else {
                when (userInfoWithLinkStatus.status) {
                    LinkInviteStatus.INVITE -> View.VISIBLE
                    else -> View.GONE
                }
            }
            optionView?.let {
                it.text = when (userInfoWithLinkStatus.status) {
                    LinkInviteStatus.INVITE -> {
                        // INVITE label: room_supmic when chargeMode is off, room_setting_up_charge
                        // when gender charging is on and gender is 1, and room_setting_up_free in
                        // every other case.
                        context.getString(if (!chargeMode){
                            R.string.room_supmic
                        }else if(chargeMode&&genderChargeEnabled&&userInfoWithLinkStatus.userInfo.gender == 1){
                            R.string.room_setting_up_charge
                        }else{
                            R.string.room_setting_up_free
                        })
                    }
                    LinkInviteStatus.INVITED -> {
                        it.setBackgroundResource(R.drawable.shape_grey_rad_half)
                        it.setTextColor(ContextCompat.getColor(context, R.color.text_3_999999))
                        context.getString(R.string.live_invited)
                    }
                    LinkInviteStatus.ACCEPT -> {
                        context.getString(R.string.room_apply_accept)
                    }
                    // ACCEPTED shows the same text as ACCEPT but in the grey style.
                    LinkInviteStatus.ACCEPTED -> {
                        it.setBackgroundResource(R.drawable.shape_grey_rad_half)
                        it.setTextColor(ContextCompat.getColor(context, R.color.text_3_999999))
                        context.getString(R.string.room_apply_accept)
                    }
                    LinkInviteStatus.LINKING -> {
                        context.getString(R.string.live_invite_remove)
                    }
                    LinkInviteStatus.BANNED -> {
                        context.getString(R.string.live_delete)
                    }
                    LinkInviteStatus.EMPTY -> {
                        // EMPTY hides the button and gives it empty text; the next bind makes it
                        // visible again.
                        it.visibility = View.GONE
                        ""
                    }
                }
            }
            if (showOnlineStatus) {
                onlineView?.visibility = View.VISIBLE
                // userStatus 1 or 3 draws a grey dot and any other value a green one.
                onlineView?.setBackgroundResource(if (userInfoWithLinkStatus.userInfo.userStatus == 1 || userInfoWithLinkStatus.userInfo.userStatus == 3) {
                    R.drawable.shape_grey_point
                } else {
                    R.drawable.shape_green_point
                })
            }
            // updatePayGrowth must come first, since updateMedals decides through isPayGrowthShown
            // whether medals may appear.
            updatePayGrowth(userInfoWithLinkStatus?.userInfo)
            updateMedals(userInfoWithLinkStatus?.userInfo)
        }
        fun updatePayGrowth(info: GirgirUser.UserInfo?) {
            // A null payGrowth hides both views. A logo wins over the level text;
            // with no logo, payLevel 5 shows as "Lv5".
            payGrowthLogoView?.visibility = View.GONE
            payGrowthLevelView?.visibility = View.GONE
            info?.payGrowth?.let {
                if (it.payGrowthLogos.isNullOrEmpty()) {
                    payGrowthLogoView?.visibility = View.GONE
                    payGrowthLevelView?.visibility = View.VISIBLE
                    payGrowthLevelView?.text = "Lv" + it.payLevel
                } else {
                    payGrowthLevelView?.visibility = View.GONE
                    payGrowthLogoView?.visibility = View.VISIBLE
                    // Only the first logo is loaded, through Glide.
                    GlideUtilsKt.loadImage(payGrowthLogoView, it.payGrowthLogos[0].logoUrl)
                }
            }
        }
        fun isPayGrowthShown(): Boolean {
            // This reflects the visibility left by the last updatePayGrowth call, so it is only
            // meaningful after that call.
            return payGrowthLevelView?.visibility == View.VISIBLE || payGrowthLogoView?.visibility == View.VISIBLE
        }

        fun updateMedals(info: GirgirUser.UserInfo?) {
            val medals = info?.medals
            if (medals.isNullOrEmpty() || isPayGrowthShown()) {
                // An empty list is passed before hiding so that medals from a previous binding of
                // this recycled row are cleared.
                medalContainer?.addMedal(mutableListOf())
                medalContainer?.visibility = View.GONE
                return
            }
            val medalInfoList = mutableListOf<MedalContainerLayout.DataItem>()
            medalContainer?.visibility = View.VISIBLE
            info?.medals?.let {
                // Only the first medal is shown, built from its iconUrl with null as the first
                // DataItem argument.
                it.getOrNull(0)?.let { medal: GirgirUser.Medal ->
                    medalInfoList.add(MedalContainerLayout.DataItem(null, medal.iconUrl))
                }
            }
            medalContainer?.addMedal(medalInfoList)
        }

    }
}
