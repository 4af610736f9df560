/*
 * Binds a list of topic templates to rows, showing the title, text, audio, picture and video parts
 * only when the matching field is non-empty. Taps on a row's icons are forwarded to callbacks set
 * by the host, each given the row's item; the audio callback also gets the row's play icon and
 * duration text. The host-shared audioTracker links playback to rows: binding restarts the
 * animation on the row whose topic id matches the playing topic and points the tracker's weak
 * references at that row's views. Recycling a row stops its animation.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.framework.glide.ImageLoader
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.ViewClickBinder
import com.jxinsurance.tcqianshou.R
import java.lang.ref.WeakReference

class TopicAdapterV2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClick: ((GirgirNotice.CustomizeImTopicV1) -> Unit)? = null
    var onEditClick: ((GirgirNotice.CustomizeImTopicV1) -> Unit)? = null
    var onPicClick: ((GirgirNotice.CustomizeImTopicV1) -> Unit)? = null
    var onVideoClick: ((GirgirNotice.CustomizeImTopicV1) -> Unit)? = null
    /**
     * Besides the item, this receives the row's play icon and duration label so the caller can
     * drive playback feedback on that exact row.
     */
    var onAudioClick: ((GirgirNotice.CustomizeImTopicV1, ImageView, TextView) -> Unit)? = null
    /**
     * Read during bind to find the playing topic and updated there; its view references are weak,
     * so a detached row's views can still be released.
     */
    var audioTracker: TopicFragment.PlayState? = null
    /**
     * Exposed for reading by position; replace its contents through setItems so the list redraws.
     */
    val items = ArrayList<GirgirNotice.CustomizeImTopicV1>()

    /**
     * Replaces the whole list, so an empty list clears every row; notifyDataSetChanged rebinds all
     * visible rows.
     */
    fun setItems(d: List<GirgirNotice.CustomizeImTopicV1>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With no parent at inflate time the layout's root params are dropped, so width is set to
        // match the parent and height to wrap the content.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_template, null, false)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return TopicAdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TopicAdapterViewHolder) {
            holder.bind(items[position])
            // Listeners are set again on every bind, replacing the ones left from the item this
            // holder showed before; each reads items at the position captured here.
            ViewClickBinder.onClick(holder.topIv) {
                // The top icon is ignored on the first row: tapping it at position 0 does nothing,
                // while at position 3 it calls onItemClick with items[3].
                if (position != 0) {
                    onItemClick?.invoke(items[position])
                }
            }
            ViewClickBinder.onClick(holder.editIv) {
                onEditClick?.invoke(items[position])
            }
            ViewClickBinder.onClick(holder.picIv) {
                onPicClick?.invoke(items[position])
            }
            ViewClickBinder.onClick(holder.videoFl) {
                onVideoClick?.invoke(items[position])
            }
            ViewClickBinder.onClick(holder.audioFl) {
                onAudioClick?.invoke(items[position], holder.audioPlayIv, holder.audioTimeTv)
            }
        }
    }

    /**
     * A reused holder would otherwise keep animating while showing a different topic.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is TopicAdapterViewHolder) {
            holder.stopAudioAnimation()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Inner so bind can read the adapter's audioTracker; each view is looked up once per holder on
     * first use.
     */
    inner class TopicAdapterViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleTv: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_template_name) }
        val contentTv: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_template_content) }
        val audioFl: FrameLayout by lazy { itemView.findViewById<FrameLayout>(R.id.fl_audio) }
        val audioPlayIv: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_audio_play) }
        val audioTimeTv: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_audio_time) }
        val lineVw: View by lazy { itemView.findViewById<View>(R.id.vw_line) }
        val picIv: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_pic) }
        val picCv: CardView by lazy { itemView.findViewById<CardView>(R.id.cv_pic) }
        val videoIv: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_video) }
        val videoFl: FrameLayout by lazy { itemView.findViewById<FrameLayout>(R.id.fl_video) }
        val topIv: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_top) }
        val editIv: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_edit) }

        fun bind(bean: GirgirNotice.CustomizeImTopicV1) {
            // Bit 0 marks a text or audio part and bit 4 (16) a picture or video part. Text plus
            // picture gives 1 or 16 = 17, which matches the divider mask. Audio alone gives 1, so
            // the divider is hidden.
            var type = 0
            if (bean.topicName?.isNotEmpty() == true) {
                show(titleTv)
                titleTv.text = bean.topicName
            } else {
                hide(titleTv)
            }

            if (bean.textTopic.isNotEmpty()) {
                type = type or 1
                show(contentTv)
                contentTv.text = bean.textTopic
            } else {
                hide(contentTv)
            }

            if (bean.audioTopic.isNotEmpty()) {
                type = type or 1
                show(audioFl)
                val id = bean.id
                // This row shows the playing topic, so its animation restarts and the tracker is
                // pointed at this holder's views. Playback feedback then reaches the row now on
                // screen.
                if (audioTracker?.playingTopic?.id == id) {
                    startAudioAnimation()
                    audioTracker?.imageRef = WeakReference(audioPlayIv)
                    audioTracker?.textRef = WeakReference(audioTimeTv)
                } else {
                    // The references are cleared only when they still point at this holder's icon,
                    // meaning the holder last showed the playing topic and now shows another one.
                    // References held by a different row are left as they are.
                    if (audioTracker?.imageRef?.get() === audioPlayIv) {
                        audioTracker?.imageRef = WeakReference(null)
                        audioTracker?.textRef = WeakReference(null)
                    }
                    stopAudioAnimation()
                }
                // Duration is shown in seconds with an "s" suffix, for example 12 becomes "12s".
                audioTimeTv.text = "${bean.audioDuration}s"
            } else {
                hide(audioFl)
            }

            if (bean.picTopic.isNotEmpty()) {
                type = type or (1 shl 4)
                show(picCv)
                bean.picTopic?.let {
                    ImageLoader.with(itemView.context)
                        .load(bean.picTopic)
                        .into(picIv)
                }
            } else {
                hide(picCv)
            }

            if (bean.videoTopic.isNotEmpty()) {
                type = type or (1 shl 4)
                show(videoFl)
                bean.videoCover.let {
                    ImageLoader.with(itemView.context)
                        .load(bean.videoCover)
                        .into(videoIv)
                }
            } else {
                hide(videoFl)
            }

            // The divider shows only when a text/audio part and a picture/video part are both present
            lineVw.visibility = if (type and ((1 shl 4) + 1) == (1 shl 4) + 1) View.VISIBLE else View.GONE
        }

        /**
         * Does nothing unless the icon's current drawable is an AnimationDrawable.
         */
        fun startAudioAnimation() {
            (audioPlayIv.drawable as? AnimationDrawable)?.start()
        }

        /**
         * Called by bind for rows that are not playing and by onViewRecycled, so every non-playing
         * row is reset to the stopped icon.
         */
        fun stopAudioAnimation() {
            (audioPlayIv.drawable as? AnimationDrawable)?.stop()
            // Clearing first, then loading the animation again, leaves a fresh, stopped animation
            // for the next start.
            audioPlayIv.setImageDrawable(null)
            audioPlayIv.setImageResource(R.drawable.im_custom_topic_voice_playing_anim)
        }
    }
}
