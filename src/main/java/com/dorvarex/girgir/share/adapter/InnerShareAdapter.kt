/*
 * Binds AppShareData entries into rows that show a nickname, an intimacy value and an invite
 * button. A click on the button can send an invite through a Callback set from outside. Before
 * sending, the click checks the item's isEnable and pressed flags. It then calls
 * Callback.sendInviteMsg with an InviteResultListener, which changes those same flags on the item
 * and asks this adapter to redraw the row with the INVITE payload. Until setCallback is called, a
 * click on an enabled, unpressed row sends nothing.
 */
package com.dorvarex.girgir.share.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.share.R
import com.dorvarex.girgir.share.bean.AppShareData

class InnerShareAdapter : BaseQuickAdapter<AppShareData, BaseViewHolder>(R.layout.share_layout_item_inner_share) {

    companion object

    interface Callback {
        fun getReportPosition(): Int
        fun sendInviteMsg(uid: Long, callback: ((Boolean) -> Unit)?)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun convertPayloads(helper: BaseViewHolder, item: AppShareData?, payloads: MutableList<Any>) {
        for (payload in payloads) {
            when(payload) {
                RefreshType.INTIMACY -> {
                }
                RefreshType.INVITE -> {
                }
                RefreshType.HEAD_IMAGE -> {
                }
                RefreshType.NICKNAME -> {
                }
            }
        }
    }

    override fun convert(
        helper: BaseViewHolder,
        item: AppShareData?
    ) {
        // A null item leaves the recycled row's views as they were last bound.
        item ?: return

        helper.getView<TextView>(R.id.txt_nickname).let {
            it.text = item.userInfo.nickName
        }

        helper.getView<TextView>(R.id.txt_intimacy_value_view).let {
            it.text = item.intimacy.toString()
        }

        helper.getView<TextView>(R.id.txt_invite_view).let {
            // layoutPosition is read at bind time, and the result listener later refreshes that
            // same position.
            bindInviteItem(it, item.userInfo.uid, helper.layoutPosition, item)
        }
    }

    /**
     * The enabled and pressed states are applied again from the item on each bind, so the view
     * shows whatever InviteResultListener last wrote into the item.
     */
    fun bindInviteItem(textView: TextView, uid: Long, position: Int, item: AppShareData) {
        textView.isEnabled = item.isEnable.isTrue()
        textView.setPressed(item.pressed)
        textView.visibility = View.VISIBLE

        // The checks run in order. An item whose isEnable is false, which the listener sets after
        // a successful send, ignores the click. A pressed item shows the invite_failed toast
        // instead of sending again. Any other item sends the invite with a listener bound to this
        // item and position.
        fun action() {
            if (!item.isEnable.isTrue()) {
                return
            }
            if (item.pressed) {
                ToastUtils.showToastRes(R.string.invite_failed)
                return
            }
            callback?.sendInviteMsg(uid, InviteResultListener(item, this, position))
        }
        textView.setOnClickListener { action() }
    }

    /**
     * These are the payload tags passed to notifyItemChanged; InviteResultListener uses only
     * INVITE.
     */
    enum class RefreshType {
        INVITE, HEAD_IMAGE, NICKNAME, INTIMACY
    }
}
