/*
 * Shows the user's custom topics in a list, lets them pin, edit, preview and add topics, and plays
 * a topic's audio clip inline. The list is fetched from ChatRepository on lazy load and again on
 * each TopicRefreshEvent from SlyBus. Each response replaces the adapter's items and the topic
 * cap. Adapter callbacks wired in initListeners route row taps to pinning, editing, media preview
 * or audio. One PlayState object, also handed to the adapter, records the clip now playing, and
 * playAudio always stops the current clip before starting another.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.ViewClickBinder
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.event.TopicRefreshEvent
import com.dorvarex.girgir.im.ui.mediapreview.MediaEntry
import com.dorvarex.girgir.im.ui.mediapreview.PreviewActivity
import com.dorvarex.girgir.im.ui.widget.SimpleDividerItemDecoration
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.jxinsurance.tcqianshou.R
import kotlinx.android.synthetic.main.fragment_topic_v2.*
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.util.toast.ToastUtil
import java.lang.ref.WeakReference

/**
 * desc: 参加话题
 */
class TopicFragment : AbsBaseFragment() {

    private var adapter: TopicAdapterV2? = null
    /**
     * Switches between the empty view and the tips label on every full data change. A list of size
     * 0 shows the empty view; a null items list takes the else branch and shows the tips.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            if (adapter?.items?.takeIf { list -> list.size == 0 } != null) {
                hideTips()
                BooleanUtil.showEmptyView(elc_empty)
            } else {
                showTips()
                BooleanUtil.hideEmptyView(elc_empty)
            }
        }
    }

    companion object

    /**
     * 最多可以创建多少个话题
     */
    private var topicMaxNum: Int = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets SlyBus deliver TopicRefreshEvent to onTopicRefreshEvent; it is undone
        // in onDestroy.
        SlyBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever the fragment leaves the foreground.
        stopAudio()
    }

    override fun onDestroy() {
        super.onDestroy()
        SlyBus.unregister(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_topic_v2

    override fun initView(savedInstance: Bundle?) {
        super.initView(savedInstance)
        adapter = TopicAdapterV2().apply {
            // The adapter gets the same PlayState instance that playAudio and stopAudio mutate.
            audioTracker = playState
        }

        rv_topic_list.also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManagerWrapper(requireContext())
        }
        rv_topic_list.addItemDecoration(SimpleDividerItemDecoration())
        initEmptyView()
        initListeners()
        // The observer is registered last, so it only reacts to changes made after the views above
        // exist.
        adapter?.registerAdapterDataObserver(dataObserver)
    }

    private fun initEmptyView() {
        elc_empty.showEmptyWithoutBtn(ResourceUtil.getString(R.string.no_data), "", R.drawable.errorbox)
        elc_empty.setTitleColor(Color.parseColor("#999999"))
    }

    private fun showTips() {
        // Only writes visibility when it actually changes; a null tv_tips is skipped.
        if (tv_tips?.takeIf {
                it.visibility == View.VISIBLE
            } != null) {
            return
        }
        tv_tips?.visibility = View.VISIBLE
    }

    private fun hideTips() {
        if (tv_tips?.takeIf {
                it.visibility == View.INVISIBLE
            } != null) {
            return
        }
        tv_tips?.visibility = View.INVISIBLE
    }

    override fun onDestroyView() {
        // Unregisters before the view goes away, because the observer touches elc_empty and
        // tv_tips.
        adapter?.unregisterAdapterDataObserver(dataObserver)
        adapter = null
        super.onDestroyView()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initListeners() {
        // When pinning is allowed, sends the pin request and moves the row to index 0 locally
        // without waiting for the server, then redraws the whole list.
        adapter?.onItemClick = {
            if (BooleanUtil.canTop()) {
                topTopic(it.id)
                adapter?.items?.let { list ->
                    list.remove(it)
                    list.add(0, it)
                }
                adapter?.notifyDataSetChanged()
            } else {
                ToastUtil2.show(R.string.selected_topic_enough)
            }
        }
        adapter?.onEditClick = {
            editTopic(it)
        }
        adapter?.onAudioClick = { t, imageView, timeTextView ->
            playAudio(t, imageView, timeTextView)
        }
        adapter?.onPicClick = { t ->
            PreviewActivity.start(context = requireContext(),
                    mediaList = mutableListOf(MediaEntry(0, null, null, t.picTopic)),
                    selectedIndex = 0)
        }
        adapter?.onVideoClick = { t ->
            PreviewActivity.start(context = requireContext(),
                    mediaList = mutableListOf(MediaEntry(1, t.videoCover, t.videoTopic)),
                    selectedIndex = 0)
        }

        tv_add_template?.let {
            ViewClickBinder.bind(it) {
                // With a null adapter the size counts as 0, so adding is allowed.
                if (isBelowTopicMax()) {
                    AddTemplateActivity.startActivity(requireContext())
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.topic_enough))
                }
            }
        }

        iv_back?.let {
            ViewClickBinder.bind(it) {
                requireActivity().finish()
            }
        }
    }


    /**
     * 编辑话题
     */
    private fun editTopic(topic: GirgirNotice.CustomizeImTopicV1) {
        // 如果是审核状态，点击编辑图标，toast提示"只有通过审核的话题才可以编辑"
        if (topic.auditType != 2) {
            ToastUtil2.show("只有通过审核的话题才可以编辑")
            return
        }

        // Each non-empty media field becomes a MediaItem and an empty one stays null, so the
        // editor receives only the parts this topic has.
        val textItem: MediaItem? = topic.textTopic.takeIf { it.isNotEmpty() }?.let { MediaItem(1, it) }
        val audioItem: MediaItem? = topic.audioTopic.takeIf { it.isNotEmpty() }?.let { MediaItem(2, it, audioDuration = topic.audioDuration, origin = it) }
        val picItem: MediaItem? = topic.picTopic.takeIf { it.isNotEmpty() }?.let { MediaItem(3, it, topic.picWidth, topic.picHeight, origin = it) }
        val videoItem: MediaItem? = topic.videoTopic.takeIf { it.isNotEmpty() }?.let { MediaItem(4, it, topic.videoWidth, topic.videoHeight, origin = it, cover = topic.videoCover) }

        AddTemplateActivity.startActivity(requireContext(), topic.id, topic.topicName, textItem, audioItem, picItem, videoItem)
    }

    /**
     * 是否小于最大话题数量
     */
    private fun isBelowTopicMax(): Boolean {
        val size = adapter?.items?.size ?: 0
        // With 20 topics and the default cap of 20, this returns false and shows the "enough"
        // toast.
        return size < topicMaxNum
    }

    /**
     * 置顶话题
     */
    private fun topTopic(id: Long) {
        ChatRepository.topCustomizeImTopicV1(id)
    }

    /**
     * The views are held weakly, so a recycled or destroyed row is not kept alive and is just
     * skipped once collected.
     */
    class PlayState {
        var playingTopic: GirgirNotice.CustomizeImTopicV1? = null
        var imageRef: WeakReference<ImageView>? = null
        var textRef: WeakReference<TextView>? = null
    }

    private val playState = PlayState()

    override fun lazyLoadData(tag: String) {
        super.lazyLoadData(tag)
        fetchTopicList()
    }

    private fun fetchTopicList() {
        ChatRepository.queryCustomizeImTopicListV1(1, 40) {
            // The callback can arrive after the view is destroyed, when the synthetic views are
            // gone.
            if (isViewDestroyed()) return@queryCustomizeImTopicListV1
            it?.let { resp ->
                when {
                    // 此处一次性全量更新一下顺序
                    else -> adapter?.setItems(ArrayList<GirgirNotice.CustomizeImTopicV1>().also { list ->
                        resp.topics.forEach { item -> list.add(item) }
                    })
                }
                topicMaxNum = resp.topicMaxNum
            } ?: run {
                // A null response clears the list but leaves topicMaxNum at its previous value.
                adapter?.setItems(ArrayList())
            }
        }
    }

    /**
     * 播放音频
     */
    private fun playAudio(topic: GirgirNotice.CustomizeImTopicV1, imageView: ImageView, timeTextView: TextView) {
        // 如果之前点击过，正在播放
        if (topic.id == playState.playingTopic?.id) {
            // Tapping the topic that is already playing acts as a stop toggle.
            stopAudio()
            return
        }

        // 如果之前播放过，但是没播完
        stopAudio()
        // Stop runs first so the previous row's icon and label are restored while its refs are
        // still stored.
        playState.playingTopic = topic
        playState.imageRef = WeakReference(imageView)
        playState.textRef = WeakReference(timeTextView)
        val url = topic.audioTopic ?: ""
        val duration = topic.audioDuration
        Axis.getService(IMediaService::class.java)?.playAudio(url, viewLifecycleOwner, object : AudioPlayStateListener {
            override fun prepared() {
                startAnimation()
            }

            override fun onComplete() {
                // Views are reset and the full duration restored before clearPlayState, because
                // updateTimeText needs playingTopic and textRef.
                resetAudioView()
                updateTimeText(duration)
                clearPlayState()
            }

            // Unlike onComplete, this path leaves playState set.
            override fun onCancel() {
                resetAudioView()
                updateTimeText(duration)
            }

            override fun onPlayTick(tickSecond: Int, totalDuration: Int) {
                // Counts down: duration 15 and tick 4 give 11, shown as "11s"; a tick past the
                // duration gives a negative value and is skipped.
                val timeLeft = duration - tickSecond
                if (timeLeft >= 0) {
                    updateTimeText(timeLeft)
                }
            }
        })
    }

    /**
     * 停止音频
     */
    private fun stopAudio() {
        Axis.getService(IMediaService::class.java)?.stopAudioPlay(viewLifecycleOwner)
        resetAudioView()
        // Reset and label update come before clearPlayState, while the refs are still set.
        updateTimeText(playState.playingTopic?.audioDuration ?: 0)
        clearPlayState()
    }

    private fun clearPlayState() {
        playState.playingTopic = null
        playState.imageRef = null
        playState.textRef = null
    }

    private fun updateTimeText(i: Int) {
        // Values above the playing topic's duration are ignored; with no topic playing, the bound
        // is 0.
        if (i > (playState.playingTopic?.audioDuration ?: 0)) {
            return
        }

        playState.textRef?.get()?.let {
            val timeString = String.format("%ds", i)
            it.text = timeString
        }
    }

    /**
     * start animation
     */
    private fun startAnimation() {
        val imageView = playState.imageRef?.get()
        val fetchDrawable = imageView?.drawable
        // Only an AnimationDrawable can be started; resetAudioView puts one back after each play.
        if (fetchDrawable is AnimationDrawable) {
            fetchDrawable.start()
        }
    }

    /**
     * 重制音频资源
     */
    private fun resetAudioView() {
        // The view may already be collected, in which case nothing is reset.
        val imageView = playState.imageRef?.get()
        val fetchDrawable = imageView?.drawable
        if (fetchDrawable is AnimationDrawable) {
            fetchDrawable.stop()
        }
        // Stops the animation and puts a fresh, stopped animation back for the next start.
        imageView?.setImageDrawable(null)
        imageView?.setImageResource(R.drawable.im_custom_topic_voice_playing_anim)
    }

    /**
     * 接收话题刷新事件
     */
    @MessageBinding
    fun onTopicRefreshEvent(event: TopicRefreshEvent) {
        // Reloads the whole list, which also refreshes topicMaxNum.
        fetchTopicList()
    }

    override fun getTags(): String  = "TopicFragment"
}
