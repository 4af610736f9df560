/*
 * Fills the MoreUserDialog rows, one UserInfo per row from items. Each row shows the avatar and
 * first frame, nickname, sex and age, VIP badge, pay-growth level and medals. onCreateViewHolder
 * inflates a row, ViewHolder looks up its views once in init, and bind fills them for the row's
 * position. bind also wires the row tap to clickListener, which the dialog sets on creation and
 * clears on destroy. Rows are recycled, so most sections set visibility in both branches to keep
 * the last row's state from showing.
 */
package com.duowan.voice.room.roomuserinfo.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.axis.AxisServices
import app.url.ChannelType2
import auth.IdGenerator
import com.duowan.voice.videochat.R
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.glide.glideUtils
import com.dorvarex.girgir.framework.glide.loadImage
import com.dorvarex.girgir.framework.util.DateUtils
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.MedalContainerLayout
import com.dorvarex.girgir.framework.widget.SexAgeView
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel

class MoreUserListAdapter(context: Context?) : BaseRecycleAdapter<GirgirUser.UserInfo>(context) {
    /**
     * Read when the tap happens, not at bind time, so setting or clearing it also affects rows
     * already bound.
     */
    var clickListener: OnMoreUserClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder = LayoutInflater.from(context).inflate(R.layout.layout_item_more_user, parent, false)
        return ViewHolder(viewHolder)
    }

    interface OnMoreUserClickListener {
        fun onClick(userInfo: GirgirUser.UserInfo)
    }
    open inner class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        /**
         * Nullable because itemView is nullable and an id may not be found; every use below is
         * safe-called.
         */
        private var avatarView: AvatarView? = null
        private var nicknameView: TextView? = null
        private var sexAgeView: SexAgeView? = null
        var vipIcon: ImageView? = null
        private var payGrowthLogo: ImageView? = null
        var payGrowthLevelView: TextView? = null
        private var medalContainer: MedalContainerLayout? = null
        init {
            avatarView = itemView?.findViewById(R.id.avatarView)

            nicknameView = itemView?.findViewById(R.id.tv_nickname)
            sexAgeView = itemView?.findViewById(R.id.sexAgeView)
            vipIcon = itemView?.findViewById(R.id.iv_vip)
            payGrowthLogo = itemView?.findViewById(R.id.personal_pay_growth_logo)
            payGrowthLevelView = itemView?.findViewById(R.id.personal_tv_pay_growth_level)
            medalContainer = itemView?.findViewById(R.id.medal_container)
        }

        override fun bind(position: Int) {
            // items holds the list passed in through setData.
            val userInfo = items[position]
            userInfo.run {
                // The badge is shown whenever vipLevelInfo exists; only NORMAL and SENIOR pick a
                // drawable here, and other levels leave the image unchanged.
                if (this.vipLevelInfo == null) {
                    vipIcon?.visibility = View.GONE
                } else {
                    vipIcon?.visibility = View.VISIBLE
                    vipLevelInfo?.let {
                        when (it.vipLevel) {
                            (UserVipLevel.NORMAL.level) -> {
                                vipIcon?.setImageResource(R.drawable.icon_user_vip_w_32_h_18)
                            }
                            (UserVipLevel.SENIOR.level) -> {
                                vipIcon?.setImageResource(R.drawable.icon_user_svip_w_32_h_18)
                            }
                            else -> {}
                        }
                    }
                }
                // Only the first avatar frame is used; a null or empty frame list passes an empty
                // frame URL.
                avatarView?.updateAvatarAndFrameUrl(avatarUrl, if (avatarFrames.isNullOrEmpty()) "" else avatarFrames?.get(0)?.frameUrl)
                // Only the current user's own row gets a header check state. If the service or the
                // user is missing, the status falls back to ChannelType2.getFirstType(), which
                // makes the check true.
                if (IdGenerator.getMyUid() == this.uid) {
                    val userService = AxisServices.getService(IUserService::class.java)
                    val avatarStatus = userService?.getCurrentUserInfo()?.avatarStatus ?: ChannelType2.getFirstType()
                    avatarView?.updateHeaderCheckState(avatarStatus == ChannelType2.getFirstType())
                }

                nicknameView?.setText(this.nickName)
                // The age comes from birthday through DateUtils.yearsSince.
                sexAgeView?.updateData(gender, DateUtils.yearsSince(birthday))
                // Set again on every bind, and it captures this row's UserInfo, so a recycled row
                // reports the user bound now.
                itemView.setOnClickListener {
                    clickListener?.onClick(this)
                }

                updatePayGrowth(userInfo)
                //勋章
                updateMedals(userInfo)
            }

        }

        /**
         * Medals with an empty iconUrl are skipped, so if every icon URL is empty the container is
         * shown with an empty list. A null or empty medals list clears the container and hides it.
         */
        fun updateMedals(info: GirgirUser.UserInfo?) {
            val medals = info?.medals
            if (!medals.isNullOrEmpty()) {
                val dataList = mutableListOf<MedalContainerLayout.DataItem>()
                medalContainer?.visibility = View.VISIBLE
                info?.medals?.forEach {
                    if (it.iconUrl.isNotEmpty()) {
                        dataList.add(MedalContainerLayout.DataItem(iconUrl = it.iconUrl))
                    }
                }
                medalContainer?.addMedal(dataList)
            } else {
                medalContainer?.addMedal(mutableListOf())
                medalContainer?.visibility = View.GONE
            }
        }

        /**
         * With no logos, the level is shown as text, so payLevel 7 shows "Lv7"; otherwise the
         * first logo's URL is loaded into the image view.
         */
        fun updatePayGrowth(info: GirgirUser.UserInfo?) {
            // A null payGrowth hides both views.
            payGrowthLogo?.visibility = View.GONE
            payGrowthLevelView?.visibility = View.GONE
            info?.payGrowth?.let {
                if (it.payGrowthLogos.isNullOrEmpty()) {
                    payGrowthLogo?.visibility = View.GONE
                    payGrowthLevelView?.visibility = View.VISIBLE
                    payGrowthLevelView?.text = "Lv${it.payLevel}"
                } else {
                    payGrowthLevelView?.visibility = View.GONE
                    payGrowthLogo?.visibility = View.VISIBLE
                    glideUtils.loadImage(payGrowthLogo, it.payGrowthLogos[0].logoUrl)
                }
            }
        }
    }
}
