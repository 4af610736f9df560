/*
 * Binds one chat row in the public screen. The row shows either a message followed by a gradient
 * button text, or the message above a pay list of products. The case is chosen by whether the
 * item's mInfoMap has a "button_text" key. The factory inflates the row, and the two chainable
 * setters store listeners before bindPayInfo runs. In both cases a click goes to roomCallback when
 * it is set, and otherwise to callback.
 */
package com.dorvarex.girgir.publicscreen.ui.viewholder

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dorvarex.girgir.components.publicscreen.RoomPublicScreenComponent
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.publicscreen.ui.PublicScreenView
import com.dorvarex.girgir.video.videochat.i.IVCPayListCallback
import com.dorvarex.girgir.video.videochat.view.VCPayListView
import com.duowan.voice.room.chat.view.viewholder.MessageTextView
import com.jxinsurance.tcqianshou.R
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.simpleui.util.SpannableUtil

import tv.athena.live.api.chatroom.ChatExtendInfo

class VCPayerViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView) {
    /**
     * Fallback listener, used only when roomCallback is null.
     */
    private var callback: PublicScreenView.Callback? = null
    private var roomCallback: RoomPublicScreenComponent.Companion.LinkActions? = null

//////////////////////////////////////////////////
// B I N D                                        //
//////////////////////////////////////////////////
    fun setRoomCallback(roomCallback: RoomPublicScreenComponent.Companion.LinkActions?): VCPayerViewHolder? {
        // Returns this so the setters can be chained after create().
        this.roomCallback = roomCallback
        return this
    }

    fun setCallback(callback: PublicScreenView.Callback?): VCPayerViewHolder {
        this.callback = callback
        return this
    }

    /**
     * Looks up views on the passed holder's itemView, but stores the item as the tag on this
     * holder's own itemView.
     */
    fun bindPayInfo(holder: RecyclerView.ViewHolder, item: ChatExtendInfo) {
        itemView.tag = item

        val isPayButtonText = item.mInfoMap.containsKey("button_text")
        if (isPayButtonText) {
            val vcPayList = holder.itemView.findViewById<VCPayListView>(R.id.vc_pay_list)
            vcPayList.visibility = View.GONE
            val textView = holder.itemView.findViewById<MessageTextView>(R.id.tv_message)
            // The message is drawn in white, then the button_text value with a GradientTextSpan
            // that goes from #FF5746 to #FF7333 with white text. Its two sizes are converted from
            // dp to pixels so they scale with screen density.
            textView.text = SpannableUtil.newInstance()
                .append(item.message, Color.parseColor("#FFFFFF")).append(
                    item.mInfoMap["button_text"],
                    GradientTextSpan(
                        Color.parseColor("#FF5746"),
                        Color.parseColor("#FF7333"),
                        Color.WHITE,
                        DensityUtil.dpToPx(13),
                        DensityUtil.dpToPx(9)
                    )
                ).build()
            // A click calls roomCallback.onReset() if roomCallback is set, and otherwise
            // callback.click1v1PayButton(). If neither is set, the click does nothing.
            holder.itemView.findViewById<MessageTextView>(R.id.tv_message)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        roomCallback?.let {
                            roomCallback?.onReset()
                        } ?: run {
                            callback?.let {
                                callback?.click1v1PayButton()
                            }
                        }
                    }
                })
        } else {
            val textView = holder.itemView.findViewById<MessageTextView>(R.id.tv_message)
            textView.text = item.message
            // Clears any click listener left from an earlier button-text bind, since RecyclerView
            // reuses rows.
            textView.setOnClickListener(null)
            val vc1V1Ext = 0
            val vcPayList = holder.itemView.findViewById<VCPayListView>(R.id.vc_pay_list)
            vcPayList.visibility = View.VISIBLE
            // The first argument is 2 when roomCallback's isLinkDisabled() passes isTrue(), and
            // otherwise vc1V1Ext, which is 0. The other two arguments are fixed at 2 and -1.
            vcPayList.initPayListView(
                if (roomCallback?.isLinkDisabled()
                        .isTrue()
                ) 2 else vc1V1Ext,
                2,
                -1,
                object : IVCPayListCallback {
                    // A product tap goes to roomCallback.handleProductInfo when roomCallback is
                    // set, and otherwise to callback.click1v1PayItem.
                    override fun click1v1PayItem(productInfo: ProductInfo) {
                        roomCallback?.let {
                            roomCallback?.handleProductInfo(productInfo)
                        } ?: run {
                            callback?.let {
                                callback?.click1v1PayItem(productInfo)
                            }
                        }
                    }
                })
        }
    }

//////////////////////////////////////////////////
// F A C T O R Y                                  //
//////////////////////////////////////////////////
    companion object ViewHolderFactory {
        /**
         * Inflates without a parent, and throws NullPointerException if context is null.
         */
        fun create(context: Context?): VCPayerViewHolder {
            return VCPayerViewHolder(View.inflate(context, R.layout.vc_pay_list_item, null), context!!)
        }
    }
}
