/*
 * Binds one row of a followers list from a FollowUserInfo held in the shared RelationShipAdapter.
 * It shows the avatar with frame, nickname, identification flag, VIP badge and a follow control.
 * The control is one of two views chosen by followStatus: status 2 shows the text view and hides
 * the icon, and status 3 shows the icon and hides the text. Clicks on either view, or on the whole
 * row, go through private companion helpers to the adapter's operateListener, which performs the
 * follow, unfollow or profile action. When no listener is set, clicks are ignored.
 */
package com.dorvarex.girgir.personal.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.widget.IdentifyFlagView
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.adapter.RelationShipAdapter
import com.dorvarex.girgir.profile.api.UserVipLevel
import model.FollowUserInfo

class FollowersViewHolder(itemView: View?, mAdapter: RelationShipAdapter) : BaseViewHolder(itemView) {
    /**
     * Shared adapter: its data list feeds bind, and its operateListener receives every click from
     * this row.
     */
    private val adapter: RelationShipAdapter = mAdapter

    companion object {
        //关注图标点击 操作关注和取消关注
        private fun onFollowIconClick(
            holder: FollowersViewHolder,
            position: Int,
            followUserInfo: FollowUserInfo,
            data: GirgirUser.UserInfo,
            itemView: View
        ) {
            // Status 2 calls follow and status 3 calls unFollow. Any other status makes the click
            // do nothing.
            when (followUserInfo.followStatus) {
                2 ->
                    holder.adapter.operateListener?.follow(position, data)
                3 ->
                    holder.adapter.operateListener?.unFollow(position, data)
            }
        }

        // 关注文字点击  操作关注
        private fun onFollowTextClick(
            holder: FollowersViewHolder,
            position: Int,
            followUserInfo: FollowUserInfo,
            data: GirgirUser.UserInfo,
            itemView: View
        ) {
            // Uses the same status mapping as the icon handler, so either view triggers the same
            // action for a given status.
            when (followUserInfo.followStatus) {
                2 ->
                    holder.adapter.operateListener?.follow(position, data)
                3 ->
                    holder.adapter.operateListener?.unFollow(position, data)
            }
        }

        private fun onProfileClick(
            holder: FollowersViewHolder,
            data: GirgirUser.UserInfo,
            itemView: View?
        ) {
            // Profile navigation is left entirely to the listener. It only receives the row's
            // user.
            holder.adapter.operateListener?.toProfile(data)
        }
    }


    override fun bind(position: Int) {
        // The cast throws if the element at this position is not a FollowUserInfo.
        val obj = adapter.data[position] as FollowUserInfo
        val followStatus = obj.followStatus
        // Statuses other than 2 and 3 change neither view's visibility nor the icon here.
        when (followStatus) {
            //未关注
            2 -> {
                itemView.findViewById<ImageView>(R.id.iv_follow).visibility = View.GONE
                val followText = itemView.findViewById<TextView>(R.id.iv_follow_text)
                followText.visibility = View.VISIBLE
            }
            //已关注
            3 -> {
                itemView.findViewById<ImageView>(R.id.iv_follow).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.iv_follow_text).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.personal_ic_follow_all)
            }
        }
        val data = obj.user

        // The frame URL is the first frame's frameUrl. A null or empty frame list passes an empty
        // string.
        itemView.findViewById<AvatarView>(R.id.av_avatar).updateAvatarAndFrameUrl(data.avatarUrl, data.avatarFrames.run {
            if (isNullOrEmpty()) "" else get(0)?.frameUrl
        })
        itemView.findViewById<TextView>(R.id.tv_name).run {
            this.text = data.nickName
        }
        itemView.setOnClickListener { onProfileClick(this, data,it) }
        // Both follow views get listeners whichever one is visible. Each reports the bind-time
        // position and reads obj's status when clicked.
        itemView.findViewById<ImageView>(R.id.iv_follow).setOnClickListener {
            onFollowIconClick(this@FollowersViewHolder, position, obj, data, it)
        }
        itemView.findViewById<TextView>(R.id.iv_follow_text).setOnClickListener {
            onFollowTextClick(this@FollowersViewHolder, position, obj, data, it)
        }
        // The flag view may be absent from the layout. Both arguments are true only when
        // identificationStatus is exactly 1.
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
                // NORMAL gets the VIP icon and SENIOR the SVIP icon. Any other level leaves the
                // badge visible with whatever image it already had.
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


}
