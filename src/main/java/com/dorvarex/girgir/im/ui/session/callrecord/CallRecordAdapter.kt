/*
 * Shows call records in a RecyclerView, each row with an avatar, name, start time, a coloured
 * duration label and a call button. setItems replaces the whole list and redraws it, and
 * onBindViewHolder pushes each record into CallRecordViewHolder's setters and wires its clicks.
 * The call button passes the record's uid to the voice or video callback according to the record
 * type, and a row tap goes to itemClickListener. Callbacks are read when the click happens, so
 * they can be set after rows are bound.
 */
package com.dorvarex.girgir.im.ui.session.callrecord

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import com.girgir.proto.nano.GirgirLiveplay.CallRecordItem
import com.dorvarex.girgir.framework.glide.GlideHelper
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.TimeUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.profile.api.IUserService
import kotlin.math.floor

class CallRecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * setItems copies elements into this list, so later changes to the caller's list do not appear
     * until setItems is called again.
     */
    private val items = arrayListOf<CallRecordItem>()

    private var itemClickListener : ((uid : Long) -> Unit) ?= null

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: ArrayList<CallRecordItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    private var voiceCallback :((uid : Long) -> Unit)? = null

    private var videoCallback :((uid : Long) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is inflated with no parent, so the layout's root params are not applied, and
        // the next line sets full width and a fixed 74dp height instead.
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.im_item_session_call_record, null, false)
        itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ScreenUtils.dip2px(74))
        return CallRecordViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CallRecordViewHolder) {
            val record = items[position]
            holder.bindAvatar(record.avatarUrl, record.uid)
            holder.setName(record.nickName)
            holder.setStartTime(record.startTime)
            // The duration passed is end time minus start time, and bindDuration turns it into
            // whole minutes.
            holder.bindDuration(record, record.endTime - record.startTime )
            ClickUtils.click(holder.callTv) {
                // Type 0 goes to the voice callback, and every other type value goes to the video
                // callback.
                if (record.type == 0) {
                    voiceCallback?.invoke(record.uid)
                } else {
                    videoCallback?.invoke(record.uid)
                }
            }
            ClickUtils.click(holder.itemView) {
                itemClickListener?.invoke(record.uid)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    class CallRecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val avatarIv by lazy { itemView.findViewById<ImageView>(R.id.cv_avatar) }
        private val nameTv by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
        private val startTime by lazy { itemView.findViewById<TextView>(R.id.tv_start_time) }
        private val durationTime by lazy { itemView.findViewById<TextView>(R.id.tv_duration) }
        val callTv by lazy { itemView.findViewById<TextView>(R.id.tv_call) }

        fun bindAvatar(avatar : String, uid : Long) {
            GlideHelper.with(itemView.context)
                .load(avatar)
                .into(avatarIv)

            // The avatar has its own listener, so a tap on it sends an analytics event and opens
            // the profile instead of reaching the row's click handler.
            avatarIv.setOnClickListener {
                AxisServices.getService(IHiido::class.java)?.sendEvent("514016", "0002")
                AxisServices.getService(IUserService::class.java)?.toProfile(uid, fromCtx = avatarIv.context)
            }
        }

        fun bindDuration(record: CallRecordItem, duration: Long) {
            // Rounds down to whole minutes with a floor of 1. For example, 59,999 ms gives 0 and
            // becomes 1, 125,000 ms gives 2, and a negative duration also becomes 1.
            var dur = floor((duration / 60000.0F).toDouble()).toInt()
            if (dur < 1) dur = 1
            if (record.type == 0) {
                val textSpan = SpannableString("语音${dur}分钟")
                // The span colours only the minute number. The extra closing brace makes the
                // measured string one character longer, so length - 1 lands just after the digits.
                // For dur 12 that string is 5 characters long, so the span runs from 2 to 4 and
                // covers the two digits.
                textSpan.setSpan(
                    ForegroundColorSpan(Color.parseColor("#8966FF")),
                    2,
                    "语音${dur}}".length - 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                durationTime.text = textSpan
            } else {
                // Matched video calls use a four-character prefix, so the coloured number starts
                // at index 4 and ends where the minutes unit begins.
                if (record.videoMatch) {
                    val textStr = "速配视频${dur}分钟"
                    val textSpan = SpannableString(textStr)
                    textSpan.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FF6959")),
                        4,
                        textStr.indexOf("分钟"),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    durationTime.text = textSpan
                } else {
                    val textSpan = SpannableString("视频${dur}分钟")
                    textSpan.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FF6959")),
                        2,
                        "视频${dur}}".length - 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    durationTime.text = textSpan
                }
            }
        }

        fun setName(nickName: String) {
            nameTv.text = nickName
        }

        fun setStartTime(startTime: Long) {
            // The raw startTime value is formatted with the year-month-day hour-minute pattern
            // shown.
            this.startTime.text = TimeUtils.formatDate("yyyy-MM-dd HH:mm", startTime)
        }
    }

    /**
     * These getters return the current callbacks, and a null callback means the matching click
     * does nothing.
     */
    fun getVoiceCallback(): ((Long) -> Unit)? = voiceCallback

    fun getVideoCallback(): ((Long) -> Unit)? = videoCallback

    fun getItemClickListener() = itemClickListener

    fun setVoiceCallback(callback: ((Long) -> Unit)?) {
        this.voiceCallback = callback
    }

    fun setVideoCallback(callback: ((Long) -> Unit)?) {
        this.videoCallback = callback
    }

    fun setItemClickListener(callback: ((Long) -> Unit)?) {
        this.itemClickListener = callback
    }


}
