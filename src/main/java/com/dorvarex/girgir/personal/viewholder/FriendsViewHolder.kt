/*
 * Binds one row of a friends list from a FollowUserInfo in the shared RelationShipAdapter. It
 * shows the avatar, nickname, identification flag, VIP badge and one follow icon, and sends clicks
 * to the adapter's operateListener. Only followStatus 2 and 3 are handled: status 2 shows the
 * follow icon and a click calls follow, and status 3 shows the follow-all icon and a click calls
 * unFollow. For any other status, bind sets no icon and a click makes no call. A null listener
 * drops every click.
 */
package com.dorvarex.girgir.personal.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.axis.AxisServices
import app.url.ChannelType2
import auth.currentUserId
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.widget.IdentifyFlagView
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.adapter.RelationShipAdapter
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import model.FollowUserInfo

class FriendsViewHolder(itemView: View?, mAdapter: RelationShipAdapter) : BaseViewHolder(itemView) {
    /**
     * Shared adapter: its data list feeds bind, and its operateListener receives every click from
     * this row.
     */
    private val adapter: RelationShipAdapter = mAdapter

    override fun bind(position: Int) {
        // The cast throws if the element at this position is not a FollowUserInfo.
        val obj = adapter.data[position] as FollowUserInfo
        val followStatus = obj.followStatus
        // For any status besides 2 and 3, the icon keeps whatever image the view already had.
        when (followStatus) {
            2 //关注
            -> {
                itemView.findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.ic_follow_16)
            }
            3 //已关注
            -> {
                itemView.findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.personal_ic_follow_all)
            }
        }
        val data = obj.user

        // The frame URL is the first frame's frameUrl. A null or empty frame list passes an empty
        // string.
        itemView.findViewById<AvatarView>(R.id.av_avatar).updateAvatarAndFrameUrl(data.avatarUrl, data.avatarFrames.run {
            if (isNullOrEmpty()) "" else get(0)?.frameUrl
        })
        // Only the signed-in user's own row gets a check state. A missing service or current info
        // falls back to ChannelType2.getFirstType(), which makes the check state true.
        if (currentUserId() == data.uid) {
            val avatarStatus = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarStatus
                ?: ChannelType2.getFirstType()
            itemView.findViewById<AvatarView>(R.id.av_avatar)?.updateHeaderCheckState(avatarStatus == ChannelType2.getFirstType())
        }
        itemView.findViewById<TextView>(R.id.tv_name).run {
            this.text = data.nickName
        }
        itemView.setOnClickListener { onProfileClick(this,data,it) }
        // Reports the position captured at bind time. The action is chosen from obj's followStatus
        // when clicked.
        itemView.findViewById<ImageView>(R.id.iv_follow).setOnClickListener {
            handleFollowClick(obj, this@FriendsViewHolder, position, data,it)
        }
        // The flag view may be absent. Both arguments are true only when identificationStatus is
        // exactly 1.
        itemView.findViewById<IdentifyFlagView>(R.id.iv_identify_flag)?.run {
            updateData(data.identificationStatus == 1, data.identificationStatus == 1)
        }
        // A missing vipLevelInfo hides the badge. Otherwise the badge is shown and its image is
        // chosen by level.
        if (null == data.vipLevelInfo) {
            itemView.findViewById<ImageView?>(R.id.user_vip)?.run {
                visibility = View.GONE
            }
        } else {
            itemView.findViewById<ImageView?>(R.id.user_vip)?.run {
                visibility = View.VISIBLE
            }
            data.let {
                // NORMAL gets the VIP icon and SENIOR the SVIP icon. Any other level keeps the
                // badge visible with its previous image.
                it.vipLevelInfo?.let { info ->
                    if (info.vipLevel == UserVipLevel.NORMAL.level) {
                        itemView.findViewById<ImageView?>(R.id.user_vip)?.run {
                            setImageResource(R.drawable.icon_user_vip_w_32_h_18)
                        }
                    } else if (info.vipLevel == UserVipLevel.SENIOR.level) {
                        itemView.findViewById<ImageView?>(R.id.user_vip)?.run {
                            setImageResource(R.drawable.icon_user_svip_w_32_h_18)
                        }
                    } else {
                    }
                }
            }
        }
    }

    companion object {
        private fun handleFollowClick(
            followUserInfo: FollowUserInfo,
            holder: FriendsViewHolder,
            position: Int,
            userInfo: GirgirUser.UserInfo,
            itemView: View
        ) {
            // Mirrors bind's icon choice: 2 follows and 3 unfollows. Any other status makes no
            // call.
            when (followUserInfo.followStatus) {
                2 //关注
                -> {
                    holder.adapter.operateListener?.follow(position, userInfo)
                }

                3 -> holder.adapter.operateListener?.unFollow(
                    position,
                    userInfo
                ) //已关注
            }
        }

        private fun onProfileClick(holder: FriendsViewHolder, userInfo: GirgirUser.UserInfo, itemView: View?) {
            holder.adapter.operateListener?.toProfile(userInfo)
        }
    }
}
