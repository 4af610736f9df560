/*
 * The popup's layout is inflated once. Each initData call rebuilds one text row per user, and a
 * tap reports the row's index and user and then closes the popup.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.yy.liveplatform.proto.nano.LpfUser

/** The drop-down list of the channel's users that the gift bar sends to; a tap picks one and closes. */
class UserSelectWindow(
    private val context: Context,
    private val revenueCallback: IGiftUIService.IRevenueCallback?,
    private val onSelected: (Int, LpfUser.UserInfo) -> Unit
) : PopupWindow(context) {

    /**
     * Inflated without a parent, so the root's layout_ attributes are not applied.
     */
    private val list: LinearLayout =
        LayoutInflater.from(context).inflate(R.layout.layout_gift_user_select, null) as LinearLayout

    init {
        contentView = list
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Together with focusable, this lets a touch outside the popup or the back key dismiss it.
        isOutsideTouchable = true
        isFocusable = true
    }

    fun initData(users: List<LpfUser.UserInfo>?) {
        // Clearing first keeps repeated calls from stacking rows. A null list leaves the popup
        // empty.
        list.removeAllViews()
        users?.forEachIndexed { position, user ->
            val item = LayoutInflater.from(context).inflate(R.layout.item_gift_user_select, list, false) as TextView
            item.text = user.nickName
            item.setOnClickListener {
                // The position is the user's index in the list given to initData. The callback
                // runs before dismiss.
                onSelected(position, user)
                dismiss()
            }
            list.addView(item)
        }
    }
}
