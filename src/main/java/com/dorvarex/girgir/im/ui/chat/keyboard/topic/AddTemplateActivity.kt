/*
 * Hosts the screen for creating or editing a message template made of up to four parts: text,
 * audio, picture and video. Intent extras seed the AddTemplateViewModel's LiveData fields once.
 * Observers redraw each part and set the view model's valid flag, which records unsaved edits.
 * Click handlers change those LiveData fields or open dialogs for recording audio, naming,
 * deleting and confirming exit. Submitting calls the view model's edit or submit method, and the
 * loading and submitSuccess LiveData drive the progress dialog and the closing of the screen.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.glide.ImageLoader
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.ViewClickBinder
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtils
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.RecordVoiceDialog
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.SetTemplateNameDialog
import com.dorvarex.girgir.im.util.LoginStatusHolder
import com.jxinsurance.tcqianshou.R

class AddTemplateActivity : BaseActivity() {

    companion object {

        /**
         * Each field is passed under its own extra key, which loadIntentExtras reads back under
         * the same name, so the two sets of keys must stay in sync; the MediaItem parts are read
         * back with getSerializableExtra.
         */
        fun startActivity(
            context: Context,
            id: Long = -1,
            name: String = "",
            text: MediaItem? = null,
            audio: MediaItem? = null,
            pic: MediaItem? = null,
            video: MediaItem? = null
        ) {
            val intent = Intent(context, AddTemplateActivity::class.java)
            intent.putExtra("keyId", id)
            intent.putExtra("sKeyName", name)
            intent.putExtra("keyText", text)
            intent.putExtra("keyAudio", audio)
            intent.putExtra("keyPic", pic)
            intent.putExtra("keyVideo", video)
            context.startActivity(intent)
        }

    }

    /**
     * Time at which the loading dialog was last shown, used to keep it on screen a little longer
     * when the work finishes quickly.
     */
    private var loadingStartTime: Long = 0
    var viewModel: AddTemplateViewModel? = null
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is obtained before any view setup because every later step reads or
        // writes its fields. Observers are registered before initData fills the LiveData fields,
        // so the seeded values are drawn once the activity starts.
        viewModel = ViewModelProvider(this).get(AddTemplateViewModel::class.java)
        setContentView(R.layout.activity_add_template)
        setupTextLimit()
        initListeners()
        observeViewModel()
        initData()
    }

    override fun onPause() {
        super.onPause()
        // Stops any audio preview when the screen leaves the foreground and resets the play icon
        // and tip views passed in.
        viewModel?.stopAudio(this, findViewById(R.id.iv_audio_play), findViewById(R.id.tv_audio_tip))
    }

    // limits the text template to 38 characters
    private fun setupTextLimit() {
        val editText = findViewById<EditText>(R.id.et_text_content)
        editText.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(38) {})
    }

    /**
     * The 38 in the label must match the LengthFilter in setupTextLimit, or the counter and the
     * real limit disagree.
     */
    private fun updateTextCount(count: Int) {
        findViewById<TextView>(R.id.tv_text_sum_tip).text = "($count/38)"
    }

    private fun updatePicView(mediaItem: MediaItem?) {
        if (mediaItem == null) {
            BooleanUtil.hide(findViewById(R.id.iv_pic_del))
            findViewById<ImageView>(R.id.iv_pic).setImageResource(R.drawable.bg_icon_tuwen_add)
        } else {
            BooleanUtil.show(findViewById(R.id.iv_pic_del))
            ImageLoader.with(this).load(mediaItem.url).into(findViewById<ImageView>(R.id.iv_pic))
        }
    }

    private fun updateVideoView(mediaItem: MediaItem?) {
        if (mediaItem == null) {
            BooleanUtil.hide(findViewById(R.id.iv_video_del))
            BooleanUtil.hide(findViewById(R.id.iv_video_play))
            findViewById<ImageView>(R.id.iv_video).setImageResource(R.drawable.bg_icon_tuwen_add)
        } else {
            BooleanUtil.show(findViewById(R.id.iv_video_del))
            BooleanUtil.show(findViewById(R.id.iv_video_play))
            // A video with a cover URL shows the cover; otherwise the video URL itself is handed
            // to the image loader as the thumbnail.
            if(mediaItem.coverUrl.isNotEmpty()){
                ImageLoader.with(this).load(mediaItem.coverUrl).into(findViewById<ImageView>(R.id.iv_video))
            }else{
                ImageLoader.with(this).load(mediaItem.url).into(findViewById<ImageView>(R.id.iv_video))
            }
        }
    }

    private fun updateAudioView(mediaItem: MediaItem?) {
        if (mediaItem == null) {
            BooleanUtil.hide(findViewById(R.id.tv_re_record))
            findViewById<TextView>(R.id.tv_audio_tip).setText(R.string.rta_click_record)
        } else {
            BooleanUtil.show(findViewById(R.id.tv_re_record))
            findViewById<TextView>(R.id.tv_audio_tip).text = "${mediaItem.duration}s"
        }
    }

    private fun updateSubmitButton() {
        // Only the opacity changes, so the button stays clickable; showSetNameDialog checks
        // hasEnoughItems again and shows a toast when it is false.
        findViewById<TextView>(R.id.tv_submit).alpha = if(viewModel?.hasEnoughItems() == true) 1f else 0.6f
    }

    private fun initListeners() {
        findViewById<EditText>(R.id.et_text_content).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Writes the text into the held MediaItem in place instead of setting a new
                    // LiveData value, so no observer fires for text edits; the count label and
                    // valid flag are updated here instead.
                    viewModel?.textTopicLive?.value?.url = s.toString()
                    updateTextCount(s?.length ?: 0)
                    viewModel?.valid = true
                    updateSubmitButton()
                }
            }
        )

        ViewClickBinder.bindClick(findViewById<ImageView>(R.id.iv_pic)) {
            val item = viewModel?.picTopicLive?.value
            if (item != null) {
                viewModel?.previewPicture(this)
            } else {
                // The picture and video slots share pickPhoto and differ only in the second
                // argument, 1 for a picture and 2 for a video.
                viewModel?.pickPhoto(this, 1)
            }
        }
        ViewClickBinder.bindClick(findViewById<ImageView>(R.id.iv_video)) {
            val item = viewModel?.videoTopicLive?.value
            if (item != null) {
                viewModel?.previewVideo(this)
            } else {
                viewModel?.pickPhoto(this, 2)
            }
        }

        ViewClickBinder.bindClick(findViewById<ImageView>(R.id.iv_pic_del)) {
            // Setting the value to null makes the picture observer show the add placeholder, hide
            // the delete icon and mark the template as edited.
            viewModel?.picTopicLive?.value = null
        }
        ViewClickBinder.bindClick(findViewById<ImageView>(R.id.iv_video_del)) {
            viewModel?.videoTopicLive?.value = null
        }
        ViewClickBinder.bindClickOnce(findViewById<TextView>(R.id.tv_submit)) {
            showSetNameDialog()
        }

        ViewClickBinder.bindClick(findViewById<LinearLayout>(R.id.ll_record_audio)) {
            val item = viewModel?.audioTopicLive?.value
            // With no recording, tapping the row opens the recorder; with one, it plays it.
            // Re-recording goes through tv_re_record, which is visible only when audio exists.
            if (item == null) {
                showRecordAudioDialog()
            } else {
                viewModel?.playAudio(this, findViewById(R.id.iv_audio_play), findViewById(R.id.tv_audio_tip))
            }
        }
        ViewClickBinder.bindClick(findViewById<TextView>(R.id.tv_re_record)) {
            showRecordAudioDialog()
        }
        ViewClickBinder.bindClick(findViewById<ImageView>(R.id.iv_back)) {
            confirmExit()
        }
        ViewClickBinder.bindClick(findViewById<TextView>(R.id.tv_del)) {
            showDeleteDialog()
        }
    }

    private fun observeViewModel() {
        viewModel?.picTopicLive?.observe(this) {
            updatePicView(it)
            // Any dispatched value counts as an edit, including the initial seeding, which is why
            // initData and loadIntentExtras post a reset of valid afterwards.
            viewModel?.valid = true
            updateSubmitButton()
        }
        viewModel?.videoTopicLive?.observe(this){
            updateVideoView(it)
            viewModel?.valid = true
            updateSubmitButton()
        }
        viewModel?.audioTopicLive?.observe(this) {
            updateAudioView(it)
            viewModel?.valid = true
            updateSubmitButton()
        }

        viewModel?.loading?.observe(this){
            if(it){
                LoadingDialogUtils.show(this, cancelable = false, cancelOnTouchOutside = false)
                loadingStartTime = System.currentTimeMillis()
                Log.d("AddTemplateActivity", "showLoading")
            }else{
                // If the work ends less than 500 ms after the dialog appeared, dismissal waits a
                // further 500 ms. For example, ending at 200 ms dismisses the dialog at about 700
                // ms, while ending at 800 ms dismisses it at once.
                if(System.currentTimeMillis() - loadingStartTime < 500){
                    findViewById<TextView>(R.id.tv_submit).postDelayed({
                        LoadingDialogUtils.dismiss(this)
                    }, 500)
                }else{
                    LoadingDialogUtils.dismiss(this)
                }
                Log.d("AddTemplateActivity", "hideLoading")
            }
        }

        // The screen closes only on a true value; false leaves the user on the form.
        viewModel?.submitSuccess?.observe(this){
            if(it){
                finish()
            }
        }
    }

    private fun initData() {
        // The retained view model already holds the user's edits after a configuration change.
        // Its topicName stays empty only until the intent extras are loaded.
        if (viewModel?.topicName.isNullOrEmpty()) {
            loadIntentExtras()
        } else {
            // The current edit state is captured before setText below fires the text watcher,
            // which sets valid to true. The posted task then restores the captured value after
            // that dispatch.
            val edited = viewModel?.valid ?: false
            findViewById<TextView>(R.id.tv_submit).post { viewModel?.valid = edited }
        }
        // Setting the text runs afterTextChanged, which writes the same text back into the model
        // and refreshes the character counter.
        findViewById<EditText>(R.id.et_text_content).setText(viewModel?.textTopicLive?.value?.url?:"")
        // In edit mode the delete button is shown and the submit button and title switch to save
        // and edit wording.
        if (viewModel?.hasTopicId() == true) {
            BooleanUtil.show(findViewById(R.id.tv_del))
            findViewById<TextView>(R.id.tv_submit).setText(com.dorvarex.girgir.im.R.string.rta_save)
            findViewById<TextView>(R.id.tv_title).setText(com.dorvarex.girgir.im.R.string.rta_edit_template)
        }

        updateSubmitButton()
    }

    private fun loadIntentExtras() {
        // A missing id becomes -1, the same value startActivity uses by default.
        viewModel?.topicId = intent.getLongExtra("keyId", -1L)
        val tempName = intent.getStringExtra("sKeyName")?:""
        // An empty name from the intent falls back to LoginStatusHolder's default name, so
        // topicName is non-empty afterwards, which initData relies on to skip this method after
        // recreation.
        viewModel?.topicName = tempName.ifEmpty { LoginStatusHolder.getDefaultName() }
        // The text part is never null: without an extra, a fresh MediaItem(1) is created so the
        // text watcher always has an object to write into.
        viewModel?.textTopicLive?.value = intent.getSerializableExtra("keyText") as? MediaItem ?: MediaItem(1)
        viewModel?.audioTopicLive?.value = intent.getSerializableExtra("keyAudio") as? MediaItem
        viewModel?.picTopicLive?.value = intent.getSerializableExtra("keyPic") as? MediaItem
        viewModel?.videoTopicLive?.value = intent.getSerializableExtra("keyVideo") as? MediaItem
        // Posted so that it runs after the observers have handled the seeded values and after the
        // text watcher fires, leaving the freshly loaded template marked as unedited.
        findViewById<TextView>(R.id.tv_submit).post { viewModel?.valid = false }
    }

    private fun confirmExit() {
        // The prompt appears only when something changed. The cancel listener, bound to the exit
        // label, finishes the activity, and the confirm listener only closes the dialog.
        if(viewModel?.valid == true){
            CommonDialog.Builder()
                .setContent("退出后刚刚编辑的模板将不会保留，是否继续？")
                .setConfirmText("继续")
                .setCancelText("退出")
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                }
            }).setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    finish()
                }
            })
            .build().show(this)
        }else{
            finish()
        }


    }

    /**
     * The button roles are swapped as in confirmExit: the confirm label only closes the dialog and
     * the cancel listener, on the confirm-delete label, calls delTopic.
     */
    private fun showDeleteDialog(){
        CommonDialog.Builder()
            .setContent("确认删除模板吗？")
            .setConfirmText("我再想想")
            .setCancelText("确认")
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                }
            }).setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    viewModel?.delTopic()
                }
            })
            .build().show(this)
    }

    private fun showSetNameDialog() {
        if(viewModel?.hasEnoughItems() == true){
            val dialog = SetTemplateNameDialog()
            dialog.setDefaultName(viewModel?.topicName?:"")
            dialog.setOnNameConfirmed {nickName ->
                viewModel?.topicName = nickName
                LoginStatusHolder.saveTemplateName()
                // A template that already has an id is edited, and any other is submitted as new.
                // Loading and closing follow through the loading and submitSuccess observers.
                if (viewModel?.hasTopicId() == true) {
                    viewModel?.editTopicUnCheck()
                } else {
                    viewModel?.submitTopicUnCheck()
                }
            }
            dialog.show(this)
        }else{
            ToastUtil2.show("至少设置两个项以上")
        }
    }

    private fun showRecordAudioDialog() {
        val dialog = RecordVoiceDialog()
        dialog.setOnRecordFinished {
            // The new recording replaces any existing audio, and the audio observer then shows its
            // duration and the re-record option.
            viewModel?.audioTopicLive?.value = MediaItem(2, it.filePath, duration = it.duration)
        }
        dialog.show(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and routed through the same exit check as the back icon, so
        // unsaved edits are not lost silently.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            confirmExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
