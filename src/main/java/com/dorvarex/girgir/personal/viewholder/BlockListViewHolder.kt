/*
 * Binds one row of a block list. It reads a FollowUserInfo from the shared RelationShipAdapter at
 * the given position, shows the avatar, nickname and a block-state icon, and sends clicks back to
 * the adapter's operateListener. The row's followStatus picks both the icon and the listener call
 * the icon makes, so the two agree: 1 or 3 pairs the unblock icon with unBlock, and any other
 * value pairs the blocked icon with block. When no listener is set, clicks do nothing.
 */
package com.dorvarex.girgir.personal.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.axis.AxisServices
import app.url.ChannelType2
import auth.currentUserId
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.adapter.RelationShipAdapter
import com.dorvarex.girgir.profile.api.IUserService
import model.FollowUserInfo

class BlockListViewHolder(itemView: View?, mAdapter: RelationShipAdapter) : BaseViewHolder(itemView) {
    /**
     * Shared adapter: its data list feeds bind, and its operateListener receives every click from
     * this row.
     */
    private val adapter: RelationShipAdapter = mAdapter

    companion object {
        private fun handleBlockClick(
            followUserInfo: FollowUserInfo,
            holder: BlockListViewHolder,
            position: Int,
            userInfo: GirgirUser.UserInfo,
            itemView: View?
        ) {
            // Must match the icon choice in bind. Status 1 or 3 means the user is already blocked,
            // so the click unblocks.
            when (followUserInfo.followStatus) {
                1, 3 -> {
                    // unblock
                    holder.adapter.operateListener?.unBlock(position, userInfo)
                }
                else -> {
                    // block
                    holder.adapter.operateListener?.block(position, userInfo)
                }
            }
        }

        private fun onProfileClick(holder: BlockListViewHolder, userInfo: GirgirUser.UserInfo, itemView: View?) {
            holder.adapter.operateListener?.toProfile(userInfo)
        }
    }

    override fun bind(position: Int) {
        // The cast throws if the element at this position is not a FollowUserInfo.
        val obj = adapter.data[position] as FollowUserInfo
        when (obj.followStatus) {
            // 1, 3: blocked
            1, 3 -> {
                itemView.findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.personal_ico_unblock)
            }
            else -> {
                itemView.findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.personal_ico_blocked)
            }
        }

        val data = obj.user
        // The frame URL is the first frame's frameUrl. A null or empty frame list passes an empty
        // string. For example, two frames give the first one's URL.
        itemView.findViewById<AvatarView>(R.id.av_avatar).updateAvatarAndFrameUrl(data.avatarUrl, data.avatarFrames.run {
            if (isNullOrEmpty()) "" else get(0)?.frameUrl
        })

        // Only the signed-in user's own row gets a check state. If the user service or its current
        // info is missing, the status falls back to ChannelType2.getFirstType(), so true is
        // passed.
        if (currentUserId() == data.uid) {
            val avatarStatus = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarStatus
                    ?: ChannelType2.getFirstType()
            itemView.findViewById<AvatarView>(R.id.av_avatar)?.updateHeaderCheckState(avatarStatus == ChannelType2.getFirstType())
        }
        itemView.findViewById<TextView>(R.id.tv_name).run {
            text = data.nickName
        }
        itemView.setOnClickListener { onProfileClick(this, data, it) }
        // The click reports the position captured at bind time. It reads obj's followStatus when
        // clicked to choose block or unblock.
        itemView.findViewById<ImageView>(R.id.iv_follow).setOnClickListener { handleBlockClick(obj, this, position, data, it) }
    }

}
