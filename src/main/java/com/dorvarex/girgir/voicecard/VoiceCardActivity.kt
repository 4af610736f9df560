/*
 * Screen for recording a voice card. It fills the pass and fail hint texts from app config and
 * hands the record view's recording, playback and upload requests to VoiceCardViewModel. The
 * record view reaches the activity through the VoiceCardMainView interface registered in
 * setupViews. The activity forwards those calls to the view model, passing itself as context,
 * listener or lifecycle owner. The back button goes through handleBack, which asks for
 * confirmation only while the view model reports an unsaved record.
 */
package com.dorvarex.girgir.voicecard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorvarex.girgir.bean.VoiceCardContent
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.voicecard.contracts.VoiceCardMainView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.AudioRecordResult
import com.dorvarex.girgir.personal.R
import kotlinx.android.synthetic.main.voice_card_activity.*
import kotlin.LazyThreadSafetyMode
import voice.VoiceInfo

class VoiceCardActivity : BaseActivity(), View.OnClickListener, VoiceCardMainView {

    /**
     * LazyThreadSafetyMode.NONE skips synchronisation, so the first access has to come from a
     * single thread such as the UI thread. One instance per activity holds the recording state.
     */
    private val mViewModel by lazy(LazyThreadSafetyMode.NONE) { VoiceCardViewModel() }

    companion object {
        private val TAG = "VoiceCardActivity"

        public fun start(fromCtx: Context) {
            val starter = Intent(fromCtx, VoiceCardActivity::class.java)
            fromCtx.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.voice_card_activity)
        // Must run after setContentView, because the synthetic view properties look their views up
        // in the inflated layout.
        setupViews()
        initData()
    }

    private fun setupViews() {
        voice_card_record_view.setMainView(this)
        setBackClickListener()
    }

    private fun initData() {
        // If the config has no entry, content is null and both texts keep their layout defaults.
        val content = AppConfigV2.getValue(AppConfigKey.VOICE_CARD_CONTENT, VoiceCardContent::class.java)
        content?.apply {
            tv_pass_content.text = getPassContent()
            tv_fail_content.text = getFailContent()
        }
    }

    private fun setBackClickListener() {
        tv_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_back -> {
                handleBack()
            }
        }
    }

    private fun handleBack() {
        if (mViewModel.hasUnsavedRecord()) {
            showExitConfirmDialog()
        } else {
            finish()
        }
    }

    // 确定返回弹窗
    private fun showExitConfirmDialog() {
        // No dialog is shown on an activity that is finishing or destroyed.
        if (isFinishing || isDestroyed) {
            return
        }
        // The labels are swapped. The confirm slot carries the cancel wording and has no listener
        // here. The cancel slot carries the confirm wording, and its listener finishes the
        // activity.
        val confirmDialog = CommonDialog.Builder()
            .content("若退出编辑，则声音不会保留 确定要退出吗？")
            .confirmText("取消")
            .cancel("确定")
            .cancelListener(object: CommonDialog.Builder.OnCancelListener{
                override fun onCancel() {
                    finish()
                }
            }).build()
        confirmDialog.show(this)
    }

    /**
     * The result callback shows a permission toast only for FAILED_FOR_PERMISSION_DENIED. It then
     * passes every result, that one included, on to the record view.
     */
    override fun startRecord(onRemainSecondsUpdated: ((Int) -> Unit)?, doAfterTimeout: (() -> Unit)?) {
        mViewModel.startRecord(
            this,
            onRemainSecondsUpdated,
            doAfterTimeout,
            { audioRecordResult ->
                if (audioRecordResult == AudioRecordResult.FAILED_FOR_PERMISSION_DENIED) {
                    ToastUtils.showToast(
                        getString(
                            R.string.function_not_work_for_permission,
                            "使用录音卡片"
                        )
                    )
                }
                voice_card_record_view.handleRecordResult(audioRecordResult)
            },
            this
        )
    }

    override fun stopRecord(cancelRecord: Boolean) {
       mViewModel.stopRecord(this, cancelRecord)
    }

    override fun getVoiceDuration(): Int {
        return mViewModel.getVoiceDuration()
    }

    override fun playAudio(listener: AudioPlayStateListener?) {
        mViewModel.playAudio(this, listener)
    }

    override fun stopPlayAudio() {
        mViewModel.stopPlayAudio(this)
    }

    override fun reRecord() {
    }

    override fun uploadRecord(cb: (VoiceInfo) -> Unit) {
        mViewModel.uploadRecord(cb)
    }

    override fun getTempVoiceInfo(): VoiceInfo? {
        return mViewModel.getTempVoiceInfo()
    }

    override fun getUploadVoiceInfo(): VoiceInfo? {
        return mViewModel.getUploadVoiceInfo()
    }

    /**
     * The record view uses the activity itself as its lifecycle owner.
     */
    override fun getLifecycleOwner(): BaseActivity {
        return this
    }
}
