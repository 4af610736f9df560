/*
 * Shows the user's topic templates for one module (quick reply or auto say-hi, picked by
 * moduleType) in a FunViewTopic list, either as a full page or inside a dialog above the chat
 * keyboard. A fragment-scoped QuickReplyViewModelV2 supplies a map from module to topic data. An
 * observer marks topics that may not be sent, feeds them to the list, and hands the approved ones
 * to a preview-send dialog. Row taps preview media, open that dialog, send through the keyboard
 * callback, pin, edit or play audio. For module 1, the fate row, the add button and a startup
 * check go through confirm dialogs that save an authorization value on Dispatchers.IO.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import com.girgir.proto.nano.FindYouYrpcNotice
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.commonresource.dialog.CommonDoubleRoundDialog
import com.dorvarex.girgir.commonresource.mediapreview.MediaEntry
import com.dorvarex.girgir.commonresource.mediapreview.PreviewActivity
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.base.ui.EmptyActivity
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.BooleanUtils as BooleanUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.config.IMTopicLimitConfig
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.ICheck
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.TopicActivity
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.bean.GreetingSettingsConfig
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.bean.ImQuickReplyMultiData
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.TemplatePreviewSendDialog
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.AddTemplateActivity
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.MediaItem
import com.dorvarex.girgir.im.util.TopicUtil
import com.dorvarex.girgir.profile.api.IUserService
import com.google.protobuf.nano.MessageNano
import com.yy.simpleui.util.SpannableUtil
import audio.topic.AudioTopicPlayer
import app.axis.ServiceHub
import app.log.LogUtil
import app.util2.tagOf
import auth.UserSession.IdGenerator
import FeatureSwitch.ChannelServiceImpl
import kotlinx.android.synthetic.main.im_layout_fragment_quick_reply.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.TreeSet

/**
 * inDialog swaps the manage and add entries and drops the header background and back button.
 * showTips gates the tips line. A targetUid of 0 means no used-template history is read.
 * dismissDialog runs after a send and after the manage and empty-state actions open another
 * screen.
 */
@SuppressLint("NotifyDataSetChanged")
class TopicQuickReplyFragment constructor(
        private val inDialog: Boolean = false,
        private val showTips: Boolean = false,
        @JvmField
        val keyBoardCallback: EmoticonsKeyBoard.IKeyBoardCallback? = null,
        private val dismissDialog: () -> Unit = {},
        private val targetUid: Long = 0,
        // 1: auto say hi, 2: quick reply
        val moduleType: Int = 2)
    :
        AbsBaseFragment(),
        ICheck {


    // Created on first access. Every observer pass replaces its topic list, and selectQuickReply
    // reads that list back. Its send callback forwards the dialog's integer and model to
    // sendTopic, which converts the model before handing it on.
    val templatePreviewSendDialog by lazy {
        TemplatePreviewSendDialog().apply {
            sendListener = {
                postion, model ->
                sendTopic(postion,model)
            }
        }
    }

    // Null until onViewCreated. Until then isCanAddNewTemplate sees no limit and item2Top pins
    // nothing.
    private var viewModel: QuickReplyViewModelV2? = null


    override fun getRootViewLayoutResId2(): Int {
        return R.layout.im_layout_fragment_quick_reply
    }

    override fun getTags(): String {
        return "TopicQuickReplyFragment"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    // Stops list audio when the fragment becomes hidden while resumed. When it is not resumed,
    // onPause has already stopped it.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser && isResumed) {
            refreshAudioPlaying()
        }
    }

    // Topic audio from this list is stopped on every pause, so it does not keep playing behind
    // another screen.
    override fun onPause() {
        super.onPause()
        refreshAudioPlaying()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory builds the model by reflection, so QuickReplyViewModelV2 needs a public
        // no-argument constructor. Scoping to this fragment keeps one instance across view
        // recreation, and refreshTopicList is asked again on each onViewCreated.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return modelClass.newInstance()
            }
        }).get(QuickReplyViewModelV2::class.java).also {
            it?.refreshTopicList()
        }

        // In a dialog only the manage entry shows; on the full page only the add entry shows.
        view.findViewById<TextView>(R.id.tv_topic_manage).visibility = if (inDialog) {
            View.VISIBLE
        } else {
            View.GONE
        }
        view.findViewById<TextView>(R.id.tv_topic_add)?.visibility = if (inDialog) {
            View.GONE
        } else {
            View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_qr_tips).visibility = if (showTips) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The fate row exists only for moduleType 1.
        view.findViewById<LinearLayout>(R.id.ll_openFate).visibility = if (moduleType == 1) View.VISIBLE else View.GONE
        if (inDialog) {
            ViewLayoutUtils.setMarginTop(view.findViewById(R.id.fl_qr_content_empty), 0f)
        }
        if(inDialog){
            view.findViewById<RelativeLayout>(R.id.fl_qr_title)?.background = null
            view.findViewById<ImageView>(R.id.iv_back)?.run {
               BooleanUtil.gone(this)
            }

        }

        // The next four texts depend on the module: 2 gets quick-reply wording, and any other
        // value gets the say-hi wording.
        view.findViewById<TextView>(R.id.tv_qr_tips)
                .text = if (moduleType == 2) {
            getString(R.string.topic_fragment_quick_reply_tips)
        } else {
            getString(R.string.topic_fragment_tips)
        }
        view.findViewById<TextView>(R.id.tv_topic_title)
                .text = if (moduleType == 2) {
            getString(R.string.topic_quick_reply_module)
        } else {
            getString(R.string.batch_hello_module)
        }
        view.findViewById<TextView>(R.id.tv_topic_add)
                .text = if (moduleType == 2) {
            getString(R.string.im_template_qr_add)
        } else {
            getString(R.string.im_template_list_add)
        }
        // For quick replies the remote IM_TOPIC_LIMIT_CONFIG can override the empty-state text. A
        // missing config or a null emptyTips falls back to the bundled string.
        view.findViewById<TextView>(R.id.tv_empty_tips).text = if (moduleType == 2) {
            val conf = AppConfigV2.getValue(AppConfigKey.IM_TOPIC_LIMIT_CONFIG, IMTopicLimitConfig::class.java)
            conf?.emptyTips ?: getString(R.string.topic_fragment_empty_qr_content)
        } else {
            getString(R.string.topic_fragment_empty_content)
        }

        // Hidden for quick replies and whenever ChannelServiceImpl is enabled. The next block
        // builds its link text only when the view is visible.
        view.findViewById<TextView>(R.id.tv_reply_topic_edit)?.visibility = if (moduleType == 2 || ChannelServiceImpl.isEnabled()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The tappable tail opens TopicActivity with (1, 0) and then finishes the hosting
        // activity, so the user leaves this screen.
        view.findViewById<TextView>(R.id.tv_reply_topic_edit)?.takeIf { it.visibility == View.VISIBLE }?.run {
            view.findViewById<TextView>(R.id.tv_reply_topic_edit).text = SpannableUtil.newInstance()
                    .append(getString(R.string.topic_fragment_empty_qr_edit))
                    .append(getString(R.string.topic_fragment_empty_qr_edit_action), object : ClickableSpan() {
                        override fun onClick(view: View) {
                            TopicActivity.start(requireContext(), 1, 0)
                            requireActivity()?.finish()
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(requireContext(), R.color.bg_xunni_1_ff7333)
                        }
                    })
                    .build()
            BooleanUtil.enableLinkClick(view.findViewById<TextView>(R.id.tv_reply_topic_edit))
        }
        // Opens AddTQRFragment in EmptyActivity without openAddTemplate's limit check, then
        // dismisses the host dialog. The observer shows this action only for an empty list inside
        // a dialog.
        view.findViewById<TextView>(R.id.tv_empty_action)?.let {
            ClickUtils.setOnClick(it) {
                startActivity(Intent(requireActivity(), EmptyActivity::class.java).apply {
                    putExtra("fragmentClass", AddTQRFragment::class.java.name)
                })
                dismissDialog.invoke()
            }
        }
        // The selected state of iv_openFate is the fate setting as displayed. If it is selected
        // while auto say-hi sending is on, the close-greetings dialog asks first. If it is
        // unselected while sending is off, the open-fate dialog asks first. In the two mixed cases
        // the value is saved at once: 2 when selected, 1 when not. Example: selected with sending
        // off saves 2.
        view.findViewById<LinearLayout>(R.id.ll_openFate)?.setOnClickListener {
            val isOpenFate = BooleanUtil.isTrue(iv_openFate?.isSelected)
            ServiceHub.getService(IHiido::class.java)?.sendEvent(
                    "514004",
                    "0002",
                    if (isOpenFate) "2" else "1",
                    if (ChannelServiceImpl.isEnabled()) "1" else "2"
            )
            val isOpenAutoSayHiSendHello: Boolean? = ServiceHub.getService(IUserService::class.java)?.isOpenAutoSayHiSendHello()
            if (isOpenFate && BooleanUtil.isTrue(isOpenAutoSayHiSendHello)) {
                showCloseGreetings()
            } else if (!isOpenFate && !BooleanUtil.isTrue(isOpenAutoSayHiSendHello)) {
                showOpenFate()
            } else {
                saveTopicTemplateAuthorize(if (isOpenFate) 2 else 1)
            }
        }
        // Item listeners are bound right after initView. bindTopicItemClick binds only if fv_topic
        // already has an adapter at this moment.
        val topic = view.findViewById<FunViewTopic>(R.id.fv_topic)
        topic?.initView()
        bindTopicItemClick()
        viewModel?.imTopicListData()?.let {
            // distinctUntilChanged drops repeated equal maps. Each pass first builds the set of
            // template ids already used with targetUid; that set is empty when targetUid is 0.
            it.distinctUntilChanged().observe(viewLifecycleOwner, { topicMap ->
                val targetUsedTemplateIds = if (targetUid == 0L) {
                    TreeSet<String>()
                } else {
                    TopicUtil.getUsedTemplateSet(IdGenerator.currentUid(), targetUid)
                }
                // map returns the same objects, so auditType -1 is written into the ViewModel's
                // topic models themselves, and the filter below sees those marks. Example: two
                // topics with auditType [2, 2], where the second id was already used with this
                // target, become [2, -1], and only the first reaches the preview dialog.
                val datas = topicMap[moduleType]
                        ?.topics
                        ?.map {
                            // For quick replies, a send limit between the current user and
                            // targetUid marks every topic, not just the used ones.
                            if (moduleType == 2 && TopicUtil.isSendLimited(IdGenerator.currentUid(), targetUid)) {
                                it.auditType = -1
                            }
                            if (targetUsedTemplateIds.contains(it.id.toString())) {
                                it.auditType = -1
                            }
                            return@map it
                        }
                        ?.toList() ?: listOf()
                topic?.updateData(inDialog, datas)
                // Only topics still at auditType 2 after marking are converted to
                // CustomizeImTopicV1 for the preview-send dialog, kept in source order.
                val topicSendList = topicMap[moduleType]
                        ?.topics
                        ?.filter {
                            it.auditType == 2
                        }
                        ?.map {
                            ImTopicConverter.convert(it)
                        }?.toList() ?: listOf()
                // TopicUtil's name index is set one past the list size; for example, 3 topics give
                // 4.
                TopicUtil.setTopicNameIndex(datas.size + 1)
                templatePreviewSendDialog.setTopicList(topicSendList)

                // With tips on, the tips line shows only when there is data. In a dialog with no
                // data, the empty view and its add action show and the list is hidden. On a full
                // page with no data, the empty view shows and the list stays visible.
                if (showTips) {
                    view.findViewById<TextView>(R.id.tv_qr_tips).visibility = if (datas.isNotEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                //空页面
                view.findViewById<LinearLayout>(R.id.fl_qr_content_empty).visibility = if (datas?.isNotEmpty() == true) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                //增加自定义话题
                view.findViewById<TextView>(R.id.tv_empty_action).visibility = if (datas?.isEmpty() == true && inDialog) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // 话题列表
                view.findViewById<FunViewTopic>(R.id.fv_topic).visibility = if (datas?.isEmpty() == true && inDialog) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            })
        }

        // Goes through IIMChatService.startTopicActivity with (1, 0), then dismisses the host
        // dialog. If the service is missing, only the dismiss happens.
        view.findViewById<TextView>(R.id.tv_topic_manage).let {
            ClickUtils.setOnClick(it) {
                (ServiceHub.getService(IIMChatService::class.java))?.run {
                    this.startTopicActivity(requireContext(), 1, 0)
                }
                dismissDialog.invoke()
            }
        }
        // The direct-send switch appears only in the quick-reply dialog. It starts from the value
        // stored in TopicUtil. A change is stored, pushed to the adapter's isDirectSend, and the
        // whole list is redrawn so every row reflects it.
        view.findViewById<LinearLayout>(R.id.ll_switch)?.visibility = if (moduleType == 2 && inDialog) {
            View.VISIBLE
        } else {
            View.GONE
        }
        view.findViewById<Switch>(R.id.switch_direct_send)?.isChecked = TopicUtil.isDirectSendEnabled()
        view.findViewById<Switch>(R.id.switch_direct_send)?.setOnCheckedChangeListener { button, isChecked ->
            LogUtil.info(getTags(), "setOnCheckedChangeListener $isChecked")
            TopicUtil.updateDirectSendSwitch(isChecked)
            val adapter = fv_topic?.adapter
            adapter?.isDirectSend = isChecked
            fv_topic?.adapter?.notifyDataSetChanged()
        }
        // Quick replies go straight to openAddTemplate. For auto say-hi, a selected fate icon
        // opens the editor at once. Otherwise a start-greetings dialog (sending on) or open-fate
        // dialog (sending off) appears, and openAddTemplate runs only after that dialog's confirm
        // button saves value 1.
        view.findViewById<TextView>(R.id.tv_topic_add)?.let {
            ClickUtils.setOnThrottleClick(it) {
                //缘分的话题新增判断授权权限
                if (moduleType == 1) {
                    if (BooleanUtil.isTrue(iv_openFate?.isSelected)) {
                        openAddTemplate()
                    } else {
                        val isOpenAutoSayHiSendHello: Boolean? = ServiceHub.getService(IUserService::class.java)?.isOpenAutoSayHiSendHello()
                        if (isOpenAutoSayHiSendHello == true) {
                            showStartGreetings {
                                openAddTemplate()
                            }
                        } else {
                            showOpenFate {
                                openAddTemplate()
                            }
                        }
                    }
                    return@setOnThrottleClick
                } else {
                    openAddTemplate()
                }
            }
        }
        view.findViewById<ImageView>(R.id.iv_back)?.let {
            ClickUtils.setOnThrottleClick(it) {
                activity?.finish()
            }
        }


        // May preselect the fate icon or show the start-greetings prompt. The event after it is
        // sent only for moduleType 1.
        checkAutoSayHiAuthorize()

        if (moduleType == 1) {
            ServiceHub.getService(IHiido::class.java)?.sendEvent(
                    "514004",
                    "0001",
                    if (ChannelServiceImpl.isEnabled()) "1" else "2"
            )
        }
    }

    // A single child-click listener dispatches on the tapped child's id. Each branch ignores rows
    // whose item is not an ImQuickReplyMultiData.
    private fun bindTopicItemClick() {
        fv_topic?.adapter?.let {
            it.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.qr_item_content -> {
                        (adapter.getItem(position) as? ImQuickReplyMultiData)?.let {
                            // On the full page, tapping content previews a picture or video.
                            // Inside a dialog, it opens the preview-send dialog at that topic.
                            if (!inDialog) {
                                onItemContentClick(it)
                            } else {
                                selectQuickReply(it)
                            }
                        }
                    }
                    R.id.tv_topic_send -> {
                        (adapter.getItem(position) as? ImQuickReplyMultiData)?.let {
                            //点击发送topic
                            if (it.data.auditType == 2) {
                                // Approved topics are sent and the tapped button is disabled, so
                                // the same row cannot send twice. Rows the observer marked -1
                                // (already used or send-limited) only get a toast. Any other audit
                                // type does nothing.
                                sendTopic(it.data.topicType, it.data)
                                view.isEnabled = false
                            }
                            if (it.data.auditType == -1) {
                                ToastUtil.showRes(R.string.im_topic_repeat_click)
                                return@let
                            }
                        }
                    }
                    R.id.iv_top -> {
                        (adapter.getItem(position) as? ImQuickReplyMultiData)?.let {
                            //设置置顶
                            item2Top(it.data)
                        }
                    }
                    // Editing is open only to approved topics; any other audit type gets a toast
                    // and stops here.
                    R.id.iv_edit -> {
                        (adapter.getItem(position) as? ImQuickReplyMultiData)?.let {
                            //编辑模版
                            if (it.data.auditType != 2) {
                                ToastUtil.show("只有通过审核的话题才可以编辑")
                                return@setOnItemChildClickListener
                            }
                            openTemplateEditor(it.data)
                        }
                    }
                    R.id.ll_record_audio -> {
                        (adapter.getItem(position) as? ImQuickReplyMultiData)?.let {
                            val multiData = it
                            // Stopping first makes a tap on the playing row a stop toggle, because
                            // refreshAudioPlaying returns that row's index. Example: with row 2
                            // playing, tapping row 2 only stops it; tapping row 4 stops row 2 and
                            // plays row 4.
                            val currentIndex = refreshAudioPlaying()
                            if (currentIndex == position) {
                                return@setOnItemChildClickListener
                            }
                            // Here view is the tapped child, so the play icon and duration text
                            // are looked up inside that row.
                            AudioTopicPlayer.playTopic(
                                    multiData.data.audioTopic,
                                    viewLifecycleOwner,
                                    view.findViewById<ImageView>(R.id.iv_audio_play),
                                    view.findViewById<TextView>(R.id.tv_audio_duration)
                            )
                        }
                    }
                    R.id.fl_video -> {
                        (adapter.getItem(position) as? ImQuickReplyMultiData)?.let {
                            val multiData = it
                            previewVideoTopic(multiData.data.videoTopic)
                        }
                    }
                    R.id.cv_pic -> {
                        (adapter.getItem(position) as? ImQuickReplyMultiData)?.let {
                            val multiData = it
                            previewPicTopic(multiData.data.picTopic)
                        }
                    }
                }
            }
        }
    }

    // Only picture and video items have a preview; taps on other item types do nothing.
    fun onItemContentClick(data: ImQuickReplyMultiData) {
        // item types: 3 picture, 4 video
        when (data.itemType) {
            3 -> {
                previewPicTopic(data.data.picTopic)
            }
            4 -> {
                previewVideoTopic(data.data.videoTopic)
            }
            else -> {
            }
        }
    }

    // Within the limit, module 1 opens AddTemplateActivity and any other module opens
    // AddTQRFragment inside EmptyActivity. Over the limit, only a toast is shown.
    fun openAddTemplate() {
        if (isCanAddNewTemplate()) {
            if (moduleType == 1) {
                AddTemplateActivity.startActivity(requireContext())
            } else {
                startActivity(Intent(requireActivity(), EmptyActivity::class.java).apply {
                    putExtra("fragmentClass", AddTQRFragment::class.java.name)
                })
            }
        } else {
            tv.athena.util.toast.ToastUtil.showToast(AppContextHolder.getString(R.string.topic_add_upper_limit))
        }
    }

    // Opens the preview-send dialog on this topic. Topics not at auditType 2, including ones
    // marked -1, are never in the dialog's list, so they return early.
    fun selectQuickReply(data: ImQuickReplyMultiData) {
        if (data.data.auditType != 2) {
            LogUtil.info(tagOf(), "return:")
            return
        }
        val curTopicList = templatePreviewSendDialog.topicList
        var postion = -1
        // Scans from the end. After previous() returns a match, nextIndex() equals that element's
        // index; for example, a match at index 1 of 3 gives 1. No match leaves -1.
        val iterator = curTopicList.listIterator(curTopicList.size)
        while (iterator.hasPrevious()) {
            val previous = iterator.previous()
            if (data.data.id == previous.id) {
                postion = iterator.nextIndex()
                break
            }
        }
        //边界判断
        val curState = templatePreviewSendDialog.getPlaybackState()
        // Nothing opens when getPlaybackState returns 0 or the position is not below it. Example:
        // with 3, position 3 returns but 2 opens. An unfound -1 passes this check and falls back
        // to position 0.
        if (curState == 0 || postion > curState - 1) {
            return
        }
        templatePreviewSendDialog.showAtPosition(context, postion.takeIf {
            it >= 0
        } ?: 0)
    }

    // Sends its event first, then reads startGreetings from GREETING_SETTINGS_CONFIG. If the
    // config or that entry is missing, no dialog appears and function never runs. The left button
    // only dismisses. The right button saves authorization 1 and then calls function.
    fun showStartGreetings(function : (()-> Unit)? = null) {
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
                "514002",
                "0001",
                if (ChannelServiceImpl.isEnabled()) "1" else "2"
        )
        val config = AppConfigV2.getValue(AppConfigKey.GREETING_SETTINGS_CONFIG, GreetingSettingsConfig::class.java)
        config?.startGreetings?.let { greetings ->
            val title = greetings.title
            val content = greetings.content
            val leftBtnText = AppContextHolder.getString(R.string.strike_up_topic_close)
            val rightBtnText = AppContextHolder.getString(R.string.strike_up_topic_greetings_edit)
            val dialog = CommonDoubleRoundDialog.newInstance(title, content, leftBtnText, rightBtnText, cancelable = false)
            dialog.setOnLeftClickListener {
                dialog.dismiss()
            }
            dialog.setOnRightClickListener {
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                        "514002",
                        "0002",
                        "1",
                        if (!ChannelServiceImpl.isEnabled()) "2" else "1"
                )
                saveTopicTemplateAuthorize(1)
                function?.invoke()

            }
            dialog.show(this)
        }
    }

    // Editing splits on topicType. Type 0 opens AddTemplateActivity with one MediaItem per present
    // part (1 text, 2 audio, 3 picture, 4 video), passing null for a missing part. Any other type
    // goes to AddTQRFragment with the id and name in a bundle.
    fun openTemplateEditor(model: FindYouYrpcNotice.ImTopicWrapperModel) {
        if (model.topicType == 0) {
            AddTemplateActivity.startActivity(requireContext(),
                    model.id,
                    model.topicName,
                    model.textTopic?.run {
                        // The text item sets only type and url. Audio, picture and video items
                        // also copy the URL into remote, add sizes or duration, and video adds its
                        // cover.
                        MediaItem().also {
                            it.type = 1
                            it.url = this.textTopic
                        }
                    },
                    model.audioTopic?.run {
                        MediaItem().also {
                            it.type = 2
                            it.url = this.audioTopic
                            it.duration = this.audioDuration
                            it.remote = this.audioTopic
                        }
                    },
                    model.picTopic?.run {
                        MediaItem().also {
                            it.type = 3
                            it.url = this.picTopic
                            it.height = this.picHeight
                            it.width = this.picWidth
                            it.remote = this.picTopic
                        }
                    },
                    model.videoTopic?.run {
                        MediaItem().also {
                            it.type = 4
                            it.url = this.videoTopic
                            it.height = this.videoHeight
                            it.width = this.videoWidth
                            it.remote = this.videoTopic
                            it.coverUrl = this.videoCover
                        }
                    }
            )
            return
        }
        val intent = Intent(requireActivity(), EmptyActivity::class.java).apply {
            putExtra("fragmentClass", AddTQRFragment::class.java.name)
            val bundle = Bundle().apply {
                putLong("templateId", model.id)
                putString("templateName", model.topicName)
            }
            // Serializing and merging into a new instance gives the editor its own copy, stored in
            // TopicUtil under the template id, separate from the object shown in the list.
            MessageNano.mergeFrom(FindYouYrpcNotice.ImTopicWrapperModel(), MessageNano.toByteArray(model)).apply {
                TopicUtil.putTopicModel(model.id, this)
            }
            putExtra("bundle", bundle)
        }
        startActivity(intent)
    }

    // The picture preview uses media type 0 with one entry, and a null URL becomes an empty
    // string. A null picTopic opens nothing.
    private fun previewPicTopic(picTopic: FindYouYrpcNotice.PicTopic?) {
        picTopic?.let {
            PreviewActivity.open(context, arrayListOf<MediaEntry>().apply {
                add(MediaEntry(0, imageUrl = it.picTopic ?: ""))
            }, 0)
        }
    }

    // Stops the current topic audio if it belongs to a row of this list, and returns that row's
    // index. It returns -1 and leaves playback alone when there is no current topic, its audio URL
    // is empty, no row matches, or the list has no adapter.
    private fun refreshAudioPlaying(): Int {
        var playingIndex: Int? = null
        val ref = AudioTopicPlayer.topicRef.get()
        if (ref != null) {
            if (TextUtils.isEmpty(ref.audioTopic)) {
                playingIndex = -1
            } else {
                // Rows are matched by audio URL, so the first row with that URL wins when two
                // topics share it.
                playingIndex = fv_topic?.adapter?.data?.indexOfFirst {
                    val data = (it as ImQuickReplyMultiData).data
                    TextUtils.equals(data.audioTopic?.audioTopic, ref.audioTopic)
                }
            }
        }
        // Only the matching row is rebound after playback stops.
        if ((playingIndex ?: -1) > -1) {
            AudioTopicPlayer.stopPlayback(viewLifecycleOwner)
            fv_topic?.adapter?.notifyItemChanged(playingIndex!!)
        }
        return playingIndex ?: -1
    }

    // The video preview uses media type 1 with the cover and the video URL, each null replaced by
    // an empty string.
    private fun previewVideoTopic(videoTopic: FindYouYrpcNotice.VideoTopic?) {
        videoTopic?.let {
            PreviewActivity.open(context, arrayListOf<MediaEntry>().apply {
                add(MediaEntry(1, it.videoCover ?: "", it.videoTopic ?: ""))
            }, 0)
        }
    }

    // Called by the preview-send dialog; the wrapper model is converted to CustomizeImTopicV1
    // before forwarding.
    fun sendTopic(id: Int, model: FindYouYrpcNotice.ImTopicWrapperModel) = sendTopic(id, ImTopicConverter.convert(model))

    // The keyboard callback does the sending. With no callback nothing is sent, but the host
    // dialog is still dismissed.
    fun sendTopic(id: Int, topic: GirgirNotice.CustomizeImTopicV1) {
        keyBoardCallback?.onClickTopic(id, topic)
        dismissDialog.invoke()
    }

    // Works like showStartGreetings but uses the openFate entry and strike_up_topic_open for the
    // right button. Its left-click handler is empty.
    fun showOpenFate(function : (()-> Unit)? = null) {
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
                "514003",
                "0001",
                if (ChannelServiceImpl.isEnabled()) "1" else "2"
        )
        val config = AppConfigV2.getValue(AppConfigKey.GREETING_SETTINGS_CONFIG, GreetingSettingsConfig::class.java)
        config?.openFate?.let { openFate ->
            val title = openFate.title
            val content = openFate.content
            val leftBtnText = AppContextHolder.getString(R.string.strike_up_topic_close)
            val rightBtnText = AppContextHolder.getString(R.string.strike_up_topic_open)
            val dialog = CommonDoubleRoundDialog.newInstance(title, content, leftBtnText, rightBtnText, cancelable = false)
            dialog.setOnRightClickListener {
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                        "514003",
                        "0002",
                        "1",
                        if (!ChannelServiceImpl.isEnabled()) "2" else "1"
                )
                saveTopicTemplateAuthorize(1)
                function?.invoke()
            }
            dialog.setOnLeftClickListener {
            }
            dialog.show(this)
        }
    }

    // A topicMaxNum of 0, or no data yet, means no limit. Otherwise the count currently in
    // fv_topic must be below the max: with a max of 5, 4 items allow adding and 5 do not.
    override fun isCanAddNewTemplate(): Boolean {
        //对权限条数进行判断 &&  卡片流范围不能超过条数限制
        val templateSize = viewModel?.imTopicListData()?.value?.get(moduleType)?.topicMaxNum ?: 0
        if (templateSize == 0) {
            return true
        }

        return (fv_topic?.currentSize() ?: 0) < templateSize
    }

    // Runs only for moduleType 1. Authorization 1 preselects the fate icon. Authorization 0 with
    // auto say-hi sending on shows the start-greetings prompt. A null authorization does neither.
    fun checkAutoSayHiAuthorize() {
        if (moduleType == 1) {
            val topicTempAuthorize = ServiceHub.getService(IUserService::class.java)?.getTopicTempAuthorize()
            if (topicTempAuthorize != null && topicTempAuthorize == 1) {
                view?.findViewById<ImageView>(R.id.iv_openFate)?.isSelected = true
            }
            val isOpenAutoSayHiSendHello = BooleanUtil.isTrue(ServiceHub.getService(IUserService::class.java)?.isOpenAutoSayHiSendHello())
            LogUtil.info(getTags(), "topicTempAuthorize $topicTempAuthorize openAutoSayHiSendHello $isOpenAutoSayHiSendHello")
            if (topicTempAuthorize != null && topicTempAuthorize == 0 && isOpenAutoSayHiSendHello) {
                showStartGreetings()
            }

        }
    }

    // Works like showStartGreetings with the closeGreetings entry, but its confirm saves 2 and
    // runs no follow-up.
    fun showCloseGreetings() {
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
                "514005",
                "0001",
                if (ChannelServiceImpl.isEnabled()) "1" else "2"
        )
        val config = AppConfigV2.getValue(AppConfigKey.GREETING_SETTINGS_CONFIG, GreetingSettingsConfig::class.java)
        config?.closeGreetings?.let { closeGreetings ->
            val title = closeGreetings.title
            val content = closeGreetings.content
            val leftBtnText = AppContextHolder.getString(R.string.strike_up_topic_close)
            val rightBtnText = AppContextHolder.getString(R.string.strike_up_topic_shut)
            val dialog = CommonDoubleRoundDialog.newInstance(title, content, leftBtnText, rightBtnText, cancelable = false)
            dialog.setOnLeftClickListener {
                dialog.dismiss()
            }
            dialog.setOnRightClickListener {
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                        "514005",
                        "0002",
                        "1",
                        if (!ChannelServiceImpl.isEnabled()) "2" else "1"
                )
                saveTopicTemplateAuthorize(2)

            }
            dialog.show(this)
        }

    }

    // Updates the UI before the save runs. The fate row is disabled so it takes no further taps,
    // and the icon's selection is flipped; for example, a selected icon saving 2 ends up
    // unselected.
    fun saveTopicTemplateAuthorize(topicTempAuthorize: Int) {
        view?.findViewById<LinearLayout>(R.id.ll_openFate)?.run {
            this.isEnabled = false
        }
        view?.findViewById<ImageView>(R.id.iv_openFate)?.run {
            this.isSelected = !BooleanUtil.isTrue(iv_openFate?.isSelected)
        }
        // The two-argument saveTopicTemplateAuthorize runs on Dispatchers.IO inside
        // lifecycleScope, so it is cancelled if the fragment's lifecycle is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            saveTopicTemplateAuthorize(this@TopicQuickReplyFragment, topicTempAuthorize)
        }
    }

    // Pinning is requested by id through the ViewModel inside lifecycleScope, so it is cancelled
    // along with the fragment's lifecycle.
    fun item2Top(data: FindYouYrpcNotice.ImTopicWrapperModel) {
        lifecycleScope.launch {
            viewModel?.sendQuickReply2Top(data.id)
        }

    }

}
