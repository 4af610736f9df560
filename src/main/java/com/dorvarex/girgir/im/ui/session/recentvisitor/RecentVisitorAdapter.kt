/*
 * Binds three kinds of rows to their layouts and sends their clicks to one listener. Each entity's
 * item type picks the row layout registered in init, and convert then picks the binding by the
 * entity's class. Visitor rows pass their user to onHeadClick or onItemClick. The count row and
 * any other row call onUserGroupClick.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.im.R

/**
 * The recent visitors: a visitor (avatar opens the profile, the row the chat), a visitor locked for
 * non-VIPs, and the count of further visitors; locked rows and the count offer VIP.
 */
class RecentVisitorAdapter(data: List<MultiItemEntity>?) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    interface OnViewClickListener {
        fun onHeadClick(user: GirgirUser.UserInfo)

        fun onItemClick(user: GirgirUser.UserInfo)

        fun onUserGroupClick()
    }

    private var listener: OnViewClickListener? = null

    /**
     * Each entity's getItemType must return one of these three values to get one of these layouts.
     */
    init {
        addItemType(0, R.layout.im_item_recent_visitor)
        addItemType(1, R.layout.im_item_recent_visitor_locked)
        addItemType(2, R.layout.im_item_recent_visitor_group)
    }

    fun setOnViewClickListener(listener: OnViewClickListener) {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item) {
            is VisitorItem -> {
                // A visitor without user info returns here, so this bind sets no text, avatar or
                // click handlers on that row.
                val user = item.visitor?.userInfo ?: return
                helper.setText(R.id.tv_visitor_name, user.nickName)
                val avatar = helper.getView<ImageView>(R.id.iv_visitor_avatar)
                Glide.with(avatar).load(user.avatarUrl).apply(RequestOptions.circleCropTransform()).into(avatar)
                // The handlers are set again on every bind, so they capture the user of the row
                // being bound. Clicks made before setOnViewClickListener do nothing.
                avatar.setOnClickListener { listener?.onHeadClick(user) }
                helper.itemView.setOnClickListener { listener?.onItemClick(user) }
            }
            is VisitorGroupItem -> {
                helper.setText(R.id.tv_visitor_group, mContext.getString(R.string.im_recent_visitor_more, item.count))
                helper.itemView.setOnClickListener { listener?.onUserGroupClick() }
            }
            else -> helper.itemView.setOnClickListener { listener?.onUserGroupClick() }
        }
    }
}
