/*
 * Shows recommended-call entries as fixed-size cards in a RecyclerView, each with an avatar, name,
 * tag label and one action button. The host replaces the list through setItems and registers three
 * uid callbacks. onBindViewHolder pushes each RecommendCallItem into the inner holder. The
 * holder's click handlers read the callback fields when a click happens, so a callback set after
 * binding still fires. Button clicks also send a statistics event carrying the uid, a code derived
 * from the item's tag, and which button was pressed.
 */
package com.dorvarex.girgir.im.ui.session.callrecord

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.axis.AxisServices
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.GirgirLiveplay.RecommendCallItem
import com.dorvarex.girgir.framework.glide.GlideHelper
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R

class ReComCallAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this list; setItems copies into it, so later edits to the caller's list do
     * not show until setItems runs again.
     */
    private val items = arrayListOf<RecommendCallItem>()

    /**
     * Fired by a tap anywhere on the card; while it is null such taps do nothing.
     */
    private var itemClickCallback: ((uid: Long) -> Unit)? = null
    private var chatCallback: ((uid: Long) -> Unit)? = null
    private var videoCallback: ((uid: Long) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = ReComCallViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.im_item_session_recom_call, null, false))
        // Each card is 72dp wide with 7dp on each side, taking 86dp of the row, and its height
        // fills the list.
        val param = RecyclerView.LayoutParams(ScreenUtils.dip2px(72), RecyclerView.LayoutParams.MATCH_PARENT).apply {
            marginStart = ScreenUtils.dip2px(7)
            marginEnd = ScreenUtils.dip2px(7)
        }
        holder.itemView.layoutParams = param
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates ReComCallViewHolder, so this check holds for every
        // bound holder.
        if (holder is ReComCallViewHolder) {
            items[position].let {
                holder.apply {
                    loadAvatar(it.avatarUrl)
                    setTagText(it.tag)
                    setClickBn(it.uid, it.action, it.tag)
                    setName(it.nickName)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(data: ArrayList<RecommendCallItem>) {
        // Clearing first means an empty data list leaves nothing shown; the full refresh below is
        // used because no per-item diff is computed.
        this.items.clear()
        this.items.addAll(data)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItemClickCallback(itemClickCallback: ((Long) -> Unit)?) {
        this.itemClickCallback = itemClickCallback
    }

    fun setChatCallback(chatCallback: ((Long) -> Unit)?) {
        this.chatCallback = chatCallback
    }

    fun setVideoCallback(videoCallback: ((Long) -> Unit)?) {
        this.videoCallback = videoCallback
    }

    /**
     * Returns the same reference the holders invoke, or null if none was set.
     */
    fun getItemClickCallback(): ((Long) -> Unit)? {
        return itemClickCallback
    }

    fun getChatCallback(): ((Long) -> Unit)? {
        return chatCallback
    }

    fun getVideoCallback(): ((Long) -> Unit)? {
        return videoCallback
    }

    /**
     * Declared inner so its click handlers can read the adapter's current callback fields.
     */
    inner class ReComCallViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up on first access and then cached for the life of the holder.
         */
        val avatarIv: CircleImageView by lazy { itemView.findViewById(R.id.avatar) }
        val tagTv: TextView by lazy { itemView.findViewById(R.id.tag) }
        val clickBnTv: TextView by lazy { itemView.findViewById(R.id.clickBn) }
        val nameTv: TextView by lazy { itemView.findViewById(R.id.name) }

        /**
         * Action 0 gets the video-style button, and every other action gets the chat style. Both
         * branches also bind the card tap, and each handler uses the uid passed here.
         */
        fun setClickBn(uid: Long, action: Int, tag: Int) {
            when(action) {
                0 -> {
                    clickBnTv.apply {
                        setBackgroundResource(R.drawable.im_bg_call_record_bn_1)
                        text = "去视频"
                        setTextColor(Color.parseColor("#ffffff"))

                        // The last event argument is "1" for this button and "0" for the chat
                        // button.
                        ClickUtils.click(this) {
                            videoCallback?.let {  it.invoke(uid)  }

                            // Report the button click to the statistics service
                            AxisServices.getService(IHiido::class.java)?.sendEvent("54001", "0001", uid.toString(), getEventCode(tag), "1")
                        }

                        ClickUtils.click(itemView) {
                            itemClickCallback?.invoke(uid)
                        }
                    }
                }
                else -> {
                    clickBnTv.apply {
                        setBackgroundResource(R.drawable.im_bg_call_record_bn_2)
                        text = "去聊天"
                        // Unlike the white text of the video style, this color comes from a
                        // resource.
                        setTextColor(resources.getColor(R.color.bg_xunni_40_ff6959))

                        ClickUtils.click(this) {
                            chatCallback?.let {  it.invoke(uid)  }

                            // Report the button click to the statistics service
                            AxisServices.getService(IHiido::class.java)?.sendEvent("54001", "0001", uid.toString(), getEventCode(tag), "0")
                        }
                        ClickUtils.click(itemView) {
                            itemClickCallback?.invoke(uid)
                        }
                    }
                }
            }
        }

        fun setTagText(tag: Int) {
            tagTv.text = getTagLabel(tag)
        }

        /**
         * Tags other than 1, 2 and 4, including 3, give an empty label, so the tag view shows no
         * text.
         */
        fun getTagLabel(tag: Int): String {
            return when(tag) {
                1 -> "聊过"
                2 -> "免费劵"
                4 -> "空闲"
                else -> ""
            }
        }

        /**
         * Gives the statistics code for a tag. For example, tag 4 reports "3", and any unmapped
         * tag, such as 0, reports "0".
         */
        fun getEventCode(tag: Int): String {
            return when(tag) {
                1 -> "1"
                2 -> "2"
                4 -> "3"
                else -> "0"
            }
        }

        /**
         * Loads the URL through GlideHelper, using the card's context, into the circular avatar
         * view.
         */
        fun loadAvatar(url: String) {
            GlideHelper
                .with(itemView.context)
                .load(url)
                .into(avatarIv)
        }

        fun setName(name: String) {
            nameTv.text = name
        }
    }
}
