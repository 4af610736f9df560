/*
 * A ViewPager adapter that builds each topic page in code. A page has a text line, the picture
 * when one is set, and for a voice topic a play icon with its duration in seconds. Each page view
 * is its own key object, so isViewFromObject compares identity and destroyItem removes that same
 * view. A tap on play goes to the listener with the topic and that page's icon and duration views,
 * so the listener can update them during playback. The playback state is only stored here.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.hello

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.PagerAdapter
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.TemplatePreviewSendDialog
import com.girgir.proto.nano.GirgirNotice.CustomizeImTopicV1

/**
 * The pages of the topic preview: each topic's text, picture and, for a voice topic, a play button
 * with its length; a tap on play goes to the play listener with the page's views.
 */
class TopicPreviewAdapter(private val owner: LifecycleOwner) : PagerAdapter() {

    private var topics: List<CustomizeImTopicV1> = emptyList()
    private var onPlay: ((CustomizeImTopicV1, ImageView, TextView) -> Unit)? = null
    private var playbackState: TemplatePreviewSendDialog.PlaybackState? = null

    fun setData(list: List<CustomizeImTopicV1>) {
        topics = list
        // Pages already built are not rebuilt by this call, because getItemPosition is not
        // overridden and keeps its default of unchanged.
        notifyDataSetChanged()
    }

    fun setOnPlayClickListener(listener: (CustomizeImTopicV1, ImageView, TextView) -> Unit) {
        onPlay = listener
    }

    fun setPlaybackState(state: TemplatePreviewSendDialog.PlaybackState) {
        playbackState = state
    }

    override fun getCount(): Int = topics.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The position comes from the ViewPager and stays below getCount, the size of the current
        // list.
        val topic = topics[position]
        val context = container.context
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        page.addView(TextView(context).apply { text = topic.textTopic })
        if (!topic.picTopic.isNullOrEmpty()) {
            page.addView(ImageView(context).also { GlideUtilsKt.loadImage(it, topic.picTopic) })
        }
        if (!topic.audioTopic.isNullOrEmpty()) {
            val duration = TextView(context).apply { text = "${topic.audioDuration}s" }
            val play = ImageView(context).apply { setImageResource(android.R.drawable.ic_media_play) }
            play.setOnClickListener { onPlay?.invoke(topic, play, duration) }
            page.addView(play)
            page.addView(duration)
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
