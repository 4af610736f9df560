/*
 * Binds users and their link status into rows of avatar, nickname and one option button. The
 * status sets the button's label, whether it shows and whether it can be pressed, and
 * setEnableOption can hide all the buttons at once. Row clicks and button clicks go to the single
 * listener set through setOnLinkUserClickListener.
 */
package com.dorvarex.girgir.video.living.link

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.girgir.proto.nano.GirgirUser
import com.jxinsurance.tcqianshou.R

/**
 * The blind-date room's user lists (link applicants, members to invite): each row shows the user
 * and, when options are enabled, the button of where the user stands (invite, accept, remove …).
 */
class LinkUserListAdapter(context: Context?) : BaseRecycleAdapter<LinkUserListAdapter.UserInfoWithLinkStatus>(context) {

    /**
     * EMPTY hides the button; INVITED and ACCEPTED show it disabled because that step is already
     * taken; the other statuses show an action the user can press.
     */
    enum class LinkInviteStatus {
        EMPTY, INVITE, INVITED, ACCEPT, ACCEPTED, LINKING, BANNED
    }

    /** A user of the list with where they stand and the seat they applied for. */
    class UserInfoWithLinkStatus(
        var status: LinkInviteStatus,
        val userInfo: GirgirUser.UserInfo,
        val applyPosition: Int? = null
    )

    interface OnLinkUserClickListner {
        fun onUserClick(userInfo: GirgirUser.UserInfo)

        fun onOptionClick(userInfoWithLinkStatus: UserInfoWithLinkStatus, position: Int)
    }

    /**
     * While null, row and option clicks are dropped.
     */
    private var listener: OnLinkUserClickListner? = null
    private var enableOption = false

    fun setOnLinkUserClickListener(listener: OnLinkUserClickListner?) {
        this.listener = listener
    }

    /** Whether rows show their option button. */
    fun setEnableOption(enable: Boolean) {
        enableOption = enable
        // Rebinds every row because each option button's visibility reads this flag only at bind
        // time.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_link_user_list, parent, false))

    inner class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        private val avatarView: AvatarView? = itemView?.findViewById(R.id.avatarView)
        private val nicknameView: TextView? = itemView?.findViewById(R.id.tv_nickname)
        private val optionView: TextView? = itemView?.findViewById(R.id.tv_option)

        override fun initializeData(position: Int) {
            val item = items[position]
            avatarView?.updateAvatarAndFrameUrl(item.userInfo.avatarUrl, "")
            nicknameView?.text = item.userInfo.nickName
            // Listeners are set again on every bind so a recycled holder reports the item it shows
            // now, not the one it showed before.
            itemView.setOnClickListener { listener?.onUserClick(item.userInfo) }
            // Both checks must pass: with enableOption true, an INVITE row shows its button and an
            // EMPTY row hides it; with enableOption false every button is hidden.
            optionView?.visibility = if (enableOption && item.status != LinkInviteStatus.EMPTY) View.VISIBLE else View.GONE
            // Computed even when the button is hidden, so it is already right if setEnableOption
            // later shows it.
            optionView?.isEnabled = item.status != LinkInviteStatus.INVITED && item.status != LinkInviteStatus.ACCEPTED
            optionView?.text = when (item.status) {
                LinkInviteStatus.INVITE -> context.getString(R.string.room_supmic)
                LinkInviteStatus.INVITED -> context.getString(R.string.live_invited)
                LinkInviteStatus.ACCEPT, LinkInviteStatus.ACCEPTED -> context.getString(R.string.room_apply_accept)
                LinkInviteStatus.LINKING -> context.getString(R.string.live_invite_remove)
                LinkInviteStatus.BANNED -> context.getString(R.string.live_delete)
                LinkInviteStatus.EMPTY -> ""
            }
            // Hands over the bound item with its position, so the listener gets the row's status
            // without another lookup.
            optionView?.setOnClickListener { listener?.onOptionClick(item, position) }
        }
    }
}
