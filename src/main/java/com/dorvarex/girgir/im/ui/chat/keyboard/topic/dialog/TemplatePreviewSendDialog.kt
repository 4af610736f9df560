/*
 * Shows a dialog that pages through topic templates in a ViewPager, lets the user preview each
 * topic's audio, and passes the chosen topic and a type code to sendListener. Callers fill
 * topicList through setTopicList and can open the dialog on a given page with showAtPosition. Each
 * page change refreshes the title, the counter, the tip indicator and the send button's opacity. A
 * single PlaybackState records the topic that is playing and weak references to its play icon and
 * duration text, and the dialog shares it with the adapter. Tapping the playing topic again stops
 * it, tapping another switches to it, and playback stops when the view is destroyed.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import audioplayer.AudioPlayerListener
import axis.ServiceHub
import com.girgir.proto.nano.GirgirNotice.CustomizeImTopicV1
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.hello.TopicPreviewAdapter
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.hello.TopicScrollTipView
import com.dorvarex.girgir.im.util.TopicUtil
import com.dorvarex.girgir.mediaservice.api.IMediaService
import java.lang.ref.WeakReference

class TemplatePreviewSendDialog : BaseDialog() {

    /**
     * Page positions, curItem and the send handler all index into this list, which setTopicList
     * replaces in place.
     */
    val topicList = ArrayList<CustomizeImTopicV1>()

    private var adapter: TopicPreviewAdapter? = null
    var sendListener: ((type: Int, menuItem: CustomizeImTopicV1) -> Unit)? = null
    /**
     * Index of the selected page, written by onPageSelected and read by the send button; it starts
     * at 0.
     */
    private var curItem = 0

    private val playbackState = PlaybackState()

    /**
     * A null topic means nothing is playing. The views are held weakly so a page's views can be
     * collected while audio plays.
     */
    class PlaybackState {
        var topic: CustomizeImTopicV1? = null
        var imageRef: WeakReference<ImageView>? = null
        var textRef: WeakReference<TextView>? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.im_dialog_template_preview_send, container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.theme_popupdialog_style)
    }

    override fun onResume() {
        super.onResume()
        // Sets a fixed 300 by 389 dp window size each time the dialog resumes.
        dialog?.window?.setLayout(ScreenUtils.dpToPx(300f), ScreenUtils.dpToPx(389f))
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = TopicPreviewAdapter(viewLifecycleOwner).apply {
            setOnPlayClickListener { menu, ivPlay, tvDuration ->
                this.setPlaybackState(playbackState)
                playTopicAudio(menu, ivPlay, tvDuration)
            }
        }
        view.findViewById<ViewPager>(R.id.vp_container).adapter = adapter
        adapter?.setData(topicList)
        view.findViewById<TopicScrollTipView>(R.id.tstv_tip).setSum(topicList.size)
        view.findViewById<ViewPager>(R.id.vp_container).setOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                curItem = position
                updatePage(current = position)
            }
        })
        ClickUtils.setClickListener(view.findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }

        // The label is chosen once, from TopicUtil's flag at the moment the view is created.
        view.findViewById<TextView>(R.id.tv_ok).text =
            getString(if (TopicUtil.isDirectSendEnabled()) R.string.login_send else R.string.login_copy)
        ClickUtils.setClickListener(view.findViewById<TextView>(R.id.tv_ok)) {
            dismiss()
            // Guards against curItem pointing past a list that has shrunk.
            if (topicList.size > curItem) {
                val topic = topicList[curItem]
                // Only topics with audit type 2 can be sent
                if (topic.auditType == 2) {
                    // Type code of the first non-empty part: audio 2, text 1, video 4, picture 3
                    val type = when {
                        // For example, a topic with both audio and text gets 2. If every part is
                        // empty, the listener is still called, with -1.
                        !TextUtils.isEmpty(topic.audioTopic) -> 2
                        !TextUtils.isEmpty(topic.textTopic) -> 1
                        !TextUtils.isEmpty(topic.videoTopic) -> 4
                        !TextUtils.isEmpty(topic.picTopic) -> 3
                        else -> -1
                    }
                    sendListener?.invoke(type, topic)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops audio bound to viewLifecycleOwner and resets the play icon and duration before the
        // views go away.
        stopPlayback()
    }

    fun getTopicCount() = topicList.size

    private fun updateSendAlpha(curItem: Int) {
        // Dimming only changes how the button looks; the click still runs, and the send handler
        // checks auditType again.
        if (topicList[curItem].auditType != 2) {
            view?.findViewById<TextView>(R.id.tv_ok)?.alpha = 0.6f
        } else {
            view?.findViewById<TextView>(R.id.tv_ok)?.alpha = 1f
        }
    }

    fun setTopicList(topics: List<CustomizeImTopicV1>) {
        topicList.clear()
        topicList.addAll(topics)
        adapter?.setData(topicList)
    }

    /** How many topics the dialog pages through (a position past it cannot be shown). */
    fun getPlaybackState(): Int = topicList.size

    fun showAtPosition(context: Context?, position: Int) {
        show(context)
        // show() only commits: the dialog's view exists once the commit has run.
        (context as? FragmentActivity)?.supportFragmentManager?.executePendingTransactions()
        // The page jumps without scrolling.
        requireView().findViewById<ViewPager>(R.id.vp_container).setCurrentItem(position, false)
        // Refreshes the title, the send button opacity and the tip indicator for the new position.
        updatePage(position)
    }

    @SuppressLint("SetTextI18n")
    private fun updatePage(current: Int) {
        updateTitle(current)
        updateSendAlpha(curItem = current)
        view?.findViewById<TopicScrollTipView>(R.id.tstv_tip)?.setCurIndex(current)
    }

    @SuppressLint("SetTextI18n")
    private fun updateTitle(current: Int) {
        view?.findViewById<TextView>(R.id.tv_cur_title)?.text =
            topicList[current].topicName
        view?.findViewById<TextView>(R.id.tv_cur_item)?.text =
            "(${current + 1}/${topicList.size})"
    }

    /**
     * Stops the running animation, then loads a fresh copy of the animation drawable so the icon
     * shows its start frame.
     */
    private fun stopAnimation() {
        playbackState.imageRef?.get()?.let {
            val drawable = it.drawable

            (drawable as? AnimationDrawable)?.stop()

            it.setImageDrawable(null)

            it.setImageResource(R.drawable.im_custom_topic_voice_playing_anim)
        }
    }

    private fun startAnimation() {
        // Does nothing if the image view has been collected or its drawable is not an
        // AnimationDrawable.
        val imageView = playbackState.imageRef?.get()

        val drawable = imageView?.drawable

        (drawable as? AnimationDrawable)?.start()
    }

    private fun updateDuration(time: Int) {
        // Ignores values above the playing topic's duration; with no topic the limit is 0, so only
        // 0 or less passes.
        if (time > (playbackState.topic?.audioDuration ?: 0)) {
            return
        }
        playbackState.textRef?.get()?.let {
            it.text = String.format("%ds", time)
        }
    }

    private fun playTopicAudio(bodyItem: CustomizeImTopicV1, ivPlay: ImageView, tvDuration: TextView) {
        // A second tap on the topic that is playing turns playback off.
        if (playbackState.topic != null && bodyItem.id == playbackState.topic?.id) {
            stopPlayback()
            return
        }
        // Any other playback is stopped first, so at most one topic plays at a time.
        stopPlayback()

        playbackState.topic = bodyItem
        playbackState.imageRef = WeakReference(ivPlay)
        playbackState.textRef = WeakReference(tvDuration)

        val path = bodyItem.audioTopic ?: ""
        val duration = bodyItem.audioDuration

        ServiceHub.get(IMediaService::class.java)?.playAudio(path, viewLifecycleOwner, object :
            AudioPlayerListener {
            override fun prepared() {
                this@TemplatePreviewSendDialog.startAnimation()
            }

            override fun onPlayTick(currentPosition: Int, total: Int) {
                // Counts down the remaining time, e.g. duration 15 and currentPosition 4 show
                // "11s". Negative values are skipped.
                val time = duration - currentPosition
                if (time >= 0) {
                    this@TemplatePreviewSendDialog.updateDuration(time)
                }
            }

            // Resets the icon and text but leaves the state set; stopPlayback or the next play
            // request clears it.
            override fun onCancel() {
                this@TemplatePreviewSendDialog.stopAnimation()
                this@TemplatePreviewSendDialog.updateDuration(duration)
            }

            override fun onComplete() {
                this@TemplatePreviewSendDialog.stopAnimation()
                this@TemplatePreviewSendDialog.updateDuration(duration)
                this@TemplatePreviewSendDialog.clearPlaybackState()
            }
        })
    }

    private fun stopPlayback() {
        // The order matters: the duration reset reads playbackState.topic and the stored views, so
        // it must run before clearPlaybackState.
        ServiceHub.get(IMediaService::class.java)?.stopAudioPlay(viewLifecycleOwner)

        stopAnimation()
        updateDuration(playbackState.topic?.audioDuration ?: 0)
        clearPlaybackState()
    }

    private fun clearPlaybackState() {
        playbackState.topic = null
        playbackState.imageRef = null
        playbackState.textRef = null
    }

    override fun getTagName(): String {
        return "TemplatePreviewSendDialog"
    }
}
