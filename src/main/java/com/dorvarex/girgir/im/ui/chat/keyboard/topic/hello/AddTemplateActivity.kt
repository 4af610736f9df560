/*
 * Runs a screen for creating or editing a template built from a text item, an audio item, a
 * picture and a video, all held in AddTemplateViewModel LiveData. onCreate gets the view model,
 * sets up views, listeners and observers, and then copies the intent extras into the view model,
 * so the observers redraw the media slots from those values. Every media or text change calls
 * updateSubmitState and refreshSubmitButton. Submitting asks for a name, then updates or creates
 * the template depending on edit mode. The view model's loading and finish LiveData drive a
 * loading dialog and closing the screen.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.hello

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import axis.ServiceHub
import log.LogUtil
import audio.topic.AudioTopicPlayer
import com.girgir.proto.nano.FindYouYrpcNotice
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideHelper
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.visible
import com.dorvarex.girgir.framework.widget.click
import com.dorvarex.girgir.framework.widget.clickWithLimit
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.config.IMTopicLimitConfig
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.RecordVoiceDialog
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.SetTemplateNameDialog
import com.dorvarex.girgir.im.util.TopicUtil
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import kotlinx.android.synthetic.main.im_layout_topic_add_template.*

/**
 * 添加 / 编辑模板
 **/
class AddTemplateActivity : BaseActivity() {
    // Set once in onCreate. Every access goes through getViewModel, so each call site must stay
    // null-safe.
    private var viewModel: AddTemplateViewModel? = null
    companion object {
        /**
         * Fallback text length, used when the topic limit config or its textTemplateLimitLength is
         * null.
         */
        var defaultTextLimit = 25
        /**
         * Reads the config on every call. The input filter and the counter each call it, so both
         * show the same cap while the config is unchanged.
         */
        fun getTextLimit(): Int {
            val limitConfig=AppConfigV2.getValue(
                AppConfigKey
                    .IM_TOPIC_LIMIT_CONFIG,
                IMTopicLimitConfig::class.java)
            return (limitConfig?.textTemplateLimitLength?: defaultTextLimit)
        }
        /**
         * The defaults of -1 and an empty name are what readIntentArgs reads back when no value is
         * passed. Media items go in as Serializable extras and are read back with
         * getSerializableExtra.
         */
        fun launch(context: Context, keyId:
        Long=-1,name:String="",text: MediaItem? = null,audio: MediaItem? = null,pic: MediaItem? = null,video: MediaItem? = null){
            val intent=Intent(context,AddTemplateActivity::class.java)
            intent.putExtra("keyId",keyId)
            intent.putExtra("sKeyName",name)
            intent.putExtra("keyText",text)
            intent.putExtra("keyAudio",audio)
            intent.putExtra("keyPic",pic)
            intent.putExtra("keyVideo",video)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel= ViewModelProvider(this).get(AddTemplateViewModel::class.java)
        setContentView(R.layout.im_layout_topic_add_template)
        initView()
        initListen()
        observeViewModel()
        loadViewModelData()
        // Runs last, so the values that readIntentArgs puts into the LiveData reach the observers
        // registered just before.
        initData()
    }

    private fun initData() {
        readIntentArgs()
        // The text item keeps the typed text in its url field. setText also fires the text
        // watcher, which writes the same text back and marks the submit state.
        et_text_content.setText(getViewModel()?.textData()?.value?.url ?: "")
        if (getViewModel()?.isEditMode() == true) {
            tv_del.visible()
            tv_submit.setText(R.string.im_template_save)
            tv_title.setText(R.string.im_template_add_title_edit)
        }
        refreshSubmitButton()
    }

    private fun readIntentArgs() {
        // An absent keyId extra yields -1, the same value launch passes by default.
        getViewModel()?.setKeyId(intent.getLongExtra("keyId",-1))
        var name=intent.getStringExtra("sKeyName") ?: ""
        // An empty or missing name is replaced by TopicUtil.getMyTopicName().
        if (name.isEmpty()){
            name=TopicUtil.getMyTopicName()
        }
        getViewModel()?.setName(name)
        // The text item is never null; it falls back to MediaItem(1). The text watcher can
        // therefore always store into it.
        getViewModel()?.textData()?.value=(intent.getSerializableExtra("keyText") as? MediaItem) ?: (MediaItem(1))
        getViewModel()?.audioData()?.value=(intent.getSerializableExtra("keyAudio") as? MediaItem)
        getViewModel()?.picData()?.value=(intent.getSerializableExtra("keyPic") as? MediaItem)
        getViewModel()?.videoData()?.value=(intent.getSerializableExtra("keyVideo") as? MediaItem)
        // Posted to the main thread so it runs after onCreate and the initial callbacks, which
        // pass true. The state then starts out as false.
        tv_submit.post { getViewModel()?.updateSubmitState(false) }
    }

    private fun loadViewModelData() {
        getViewModel()?.loadData()
    }

    private fun initView() {
        // Caps typed and pasted text at the configured limit read when the view is created.
        et_text_content.filters = arrayOf(object:InputFilter.LengthFilter(getTextLimit()){})
        AppConfigV2.getValue(
            AppConfigKey.IM_TOPIC_LIMIT_CONFIG,
            IMTopicLimitConfig::class.java
        )?.let {
            // Tips are picked by user kind: male users get maleTemplateTips, partner users get
            // femalePartnerTemplateTips, others get femaleTemplateTips. With no config the layout
            // text stays.
            tv_add_tips.text = if (ServiceHub.getService(IUserService::class.java)!!.currentIsMale()) {
                it.maleTemplateTips
            }else {
                if (ServiceHub.getService(IUserService::class.java)!!.currentIsPartner()){
                    it.femalePartnerTemplateTips
                }else {
                    it.femaleTemplateTips
                }
            }
        }
    }

    private fun initListen() {
        et_text_content.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Changes a field inside the current value without setting the LiveData, so no
                // observer fires. That is why the count, submit state and button are refreshed by
                // hand here.
                getViewModel()?.textData()?.value?.url = s.toString()
                updateTextCount(s?.length ?: 0)
                getViewModel()?.updateSubmitState(true)
                refreshSubmitButton()
            }
        })
        iv_pic_del.click { getViewModel()?.picData()?.value = null }
        // With a picture present, a tap calls pickPic. With none, isTypeEnabled(3) decides between
        // pickMedia(this, 1) and the VIP pay flow.
        iv_pic.click {
            if (getViewModel()?.picData()?.value != null){
                getViewModel()?.pickPic(this)
            }else {
                if (isTypeEnabled(3)){
                    getViewModel()?.pickMedia(this,1)
                }else {
                    showVipDialog(this)
                }
            }
        }
        // Same logic as the picture slot, using type 4 for the check and pickMedia(this, 2).
        iv_video.click {
            if (getViewModel()?.videoData()?.value != null){
                getViewModel()?.pickVideo(this)
            }else {
                if (isTypeEnabled(4)){
                    getViewModel()?.pickMedia(this,2)
                }else {
                    showVipDialog(this)
                }
            }
        }
        iv_video_del.click { getViewModel()?.videoData()?.value = null }
        tv_submit.clickWithLimit { clickSubmit() }
        ll_record_audio.click {
            if (getViewModel()?.audioData()?.value != null){
                // If the player reports a current topic with a positive duration, the tap stops it
                // and shows that duration. Otherwise it plays this template's audio through the
                // same views.
                val topic = AudioTopicPlayer.getCurrentTopic().get()
                if ((topic?.audioDuration ?: 0) > 0) {
                    AudioTopicPlayer.stopAndShowDuration((topic?.audioDuration ?: 0),this@AddTemplateActivity,iv_audio_play,tv_audio_tip)
                }else {
                    getViewModel()?.audioData()?.value?.let {
                        AudioTopicPlayer.playTopic(FindYouYrpcNotice.AudioTopic().apply {
                            audioTopic = it.url
                            audioDuration = it.duration
                        },this@AddTemplateActivity,iv_audio_play,tv_audio_tip)
                    }
                }
            }else {
                clickRecordAudio()
            }
        }
        tv_re_record.click { clickRecordAudio() }
        iv_back.click { confirmExit() }
        tv_del.click { showDeleteConfirm() }
    }

    private fun clickSubmit() {
        // When canSubmit is false, a toast asks for at least two items and no dialog opens.
        if (getViewModel()?.canSubmit() == true) {
            val dialog = SetTemplateNameDialog()
            dialog.setTitleProvider { dialog.getString(R.string.im_template_set_name_title) }
            dialog.setDefaultName(getViewModel()?.getName() ?: "")
            dialog.setConfirmListener {
                getViewModel()?.setName(it)
                // For a new template the name index advances as soon as a name is confirmed,
                // before the create finishes.
                if (getViewModel()?.isEditMode() == true) {
                    // Edit mode saves the existing template under the confirmed name.
                    getViewModel()?.updateTemplate()
                }else {
                    TopicUtil.incrementTopicNameIndex()
                    getViewModel()?.createTemplate()
                }
            }
            dialog.show(this)
        } else {
            ToastUtils.showShortToast("至少设置两个项以上")
        }
    }

    override fun onPause() {
        super.onPause()
        (AudioTopicPlayer.getCurrentTopic().get())?.apply {
            // Stops playback only when the current topic's URL matches this template's audio URL.
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(audioTopic,getViewModel()?.audioData()?.value?.url)) {
                AudioTopicPlayer.stopAndShowDuration(audioDuration,this@AddTemplateActivity,iv_audio_play,tv_audio_tip)
            }
        }
    }

    private fun clickRecordAudio() {
        val dialog = RecordVoiceDialog()
        // A finished recording replaces the audio item. The audio observer then updates the view
        // and the submit state.
        dialog.setRecordListener {
            getViewModel()?.audioData()?.value = MediaItem(
                2,
                it.getPath(),
                duration = it.getDuration()
            )
        }
        dialog.show(this)
    }

    private fun refreshSubmitButton() {
        // Only dims the button at 0.6 alpha. It stays clickable, and clickSubmit checks canSubmit
        // again.
        tv_submit.alpha = if (getViewModel()?.canSubmit() == true) 1f else 0.6f
    }

    private fun isTypeEnabled(imTopicType: Int): Boolean {
        // VIP users may add any type.
        if (ServiceHub.getService(IUserService::class.java)?.isVip() == true){
            return true
        }
        // Non-VIP users look the type up in the map. A missing key or a null map counts as
        // enabled.
        return getViewModel()?.getTypeEnabledMap()?.get(imTopicType)?:true
    }

    private fun showVipDialog(activity: Activity) {
        LogUtil.info("AddTemplateActivity", "showVipDialog")
        // Skips the pay flow when the activity is closing.
        if (activity.isFinishing) {
            LogUtil.errorMessage("AddTemplateActivity", "showVipDialog Activity is finishing, return")
            return
        }
        // Nothing happens if the pay service is missing. Success reports "1000" and failure
        // reports the error code, and neither one reopens the media picker.
        ServiceHub.getService(IPayDiffService::class.java)
            ?.pay(
                activity,
                ChargeSource.ROOM_CHARGE,"7",
                object : IPayCallback<String> {
                    override fun onSuccess(data: String?, payCallBackBean: PayCallBackBean?) {
                        LogUtil.errorMessage("AddTemplateActivity", "success: $data")
                        ToastUtils.showShortToast(AppContextHolder.getString(R.string.revenue_buyvip_success))
                        ServiceHub.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY_AND_SUBSCRIPT,"1000")

                    }

                    override fun onFail(code: Int, message: String?, payCallBackBean: PayCallBackBean?) {
                        LogUtil.errorMessage("AddTemplateActivity", "fail: code=$code, reason=$message")
                        ServiceHub.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY_AND_SUBSCRIPT,code.toString())

                    }

                    override fun onPayStart() { }

                    override fun onPayStatus(purchaseStatus: PurchaseStatus, payCallBackBean: PayCallBackBean?) { }
                }
            )
    }

    private fun updateTextCount(size: Int) {
        // For example, 12 characters with a limit of 25 shows "(12/25)".
        tv_text_sum_tip.text = "($size/${getTextLimit()})"
    }

    // Runs for every value of the audio LiveData, including the one set from the intent, and null
    // when no audio is set.
    private fun onAudioChanged(audio: MediaItem?) {
        updateAudioView(audio)
        getViewModel()?.updateSubmitState(true)
        refreshSubmitButton()
    }

    private fun onVideoChanged(video: MediaItem?) {
        updateVideoView(video)
        getViewModel()?.updateSubmitState(true)
        refreshSubmitButton()
    }

    private fun onPicChanged(pic: MediaItem?) {
        updatePicView(pic)
        getViewModel()?.updateSubmitState(true)
        refreshSubmitButton()
    }
    private fun onFinishChanged(finish: Boolean?) {
        if (true == finish){
            // Cancels any delayed dismissal before closing the dialog at once and finishing.
            tv_submit.removeCallbacks(dismissLoadingRunnable)
            dismissLoading()
            finish()
        }
    }
    // When the current loading dialog was shown, used to judge how long it stayed up.
    private var loadingStartTime = 0L
    private val dismissLoadingRunnable = Runnable { dismissLoading() }
    // Example: shown at t=0 and hidden at t=200, the dismissal is posted for t=700. Hidden at
    // t=800, it closes at once. Showing again cancels a pending dismissal so the new dialog is not
    // closed early.
    private fun onLoadingChanged(show: Boolean?) {
        if (true == show) {
            tv_submit.removeCallbacks(dismissLoadingRunnable)
            LoadingDialogUtil.show(this)
            loadingStartTime = System.currentTimeMillis()
        }else {
            // keep the loading dialog up for at least 500 ms
            if (System.currentTimeMillis() - loadingStartTime < 500){
                tv_submit.postDelayed(dismissLoadingRunnable,500)
            }else {
                LoadingDialogUtil.dismiss(this)
            }
        }
    }
    private fun dismissLoading() {
        LoadingDialogUtil.dismiss(this)
    }


    private fun observeViewModel() {
        // Each LiveData calls its handler for new values, including those set in readIntentArgs.
        getViewModel()?.picData()?.observe(this, ::onPicChanged)
        getViewModel()?.videoData()?.observe(this, ::onVideoChanged)
        getViewModel()?.audioData()?.observe(this, ::onAudioChanged)
        getViewModel()?.loadingData()?.observe(this,::onLoadingChanged)
        getViewModel()?.finishData()?.observe(this,::onFinishChanged)
    }

    private fun updatePicView(pic: MediaItem?) {
        if (pic == null){
            iv_pic_del.gone()
            iv_pic.setImageResource(R.drawable.im_topic_add_pic)
        }else {
            iv_pic_del.visible()
            GlideHelper.with(this).load(pic.url).into(iv_pic)
        }
    }

    private fun updateVideoView(video: MediaItem?) {
        if (video == null){
            iv_video_del.gone()
            iv_video_play.gone()
            iv_video.setImageResource(R.drawable.im_topic_add_pic)
        }else {
            iv_video_del.visible()
            iv_video_play.visible()
            // Uses the cover image when one is set, and otherwise asks Glide to load the video
            // URL.
            if (video.coverUrl.isNotEmpty()){
                GlideHelper.with(this).load(video.coverUrl).into(iv_video)
            }else {
                GlideHelper.with(this).load(video.url).into(iv_video)
            }
        }
    }

    private fun updateAudioView(audio: MediaItem?) {
        if (audio == null){
            tv_re_record.gone()
            tv_audio_tip.setText(R.string.im_template_item_audio_tip)
        }else {
            tv_re_record.visible()
            // For example, a duration of 8 shows "8s".
            tv_audio_tip.text = "${audio?.duration}s"
        }
    }

    private fun showDeleteConfirm() {
        // The buttons are swapped: the confirm button ("let me think") does nothing, and the
        // cancel button ("confirm") deletes the template.
        CommonDialog.Builder()
            .content("确认删除内容吗？")
            .confirmText("我再想想").cancel("确认")
            .confirmListener {  }
            .cancelListener {
                // Deletion goes through the view model. Closing the screen then comes from the
                // finish LiveData.
                getViewModel()?.deleteTemplate()
            }
            .build()
            .show(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back presses go through the same exit check as the back icon and are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun confirmExit() {
       // Asks only when the view model reports changed content. "Continue" stays on the screen
       // through ExitConfirmListener, and "Exit" finishes.
       if (getViewModel()?.isContentChanged() == true){
           CommonDialog.Builder()
               .content("退出后刚刚编辑的内容将不会保留，是否继续？")
               .confirmText("继续").cancel("退出")
               .confirmListener(ExitConfirmListener())
               .cancelListener { finish() }
               .build()
               .show(this)
       }else {
           finish()
       }
    }

    fun getViewModel(): AddTemplateViewModel? {
        return viewModel
    }
}


/**
 * Confirm listener whose onConfirm does nothing, used for the stay-on-screen choice of the exit
 * dialog.
 */
class ExitConfirmListener : CommonDialog.Builder.OnConfirmListener {

    override fun onConfirm() {
        return
    }
}
