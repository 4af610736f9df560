package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.im.R
import com.girgir.proto.nano.GirgirNotice
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.builder.ImagePickerBuilder
import com.yy.imagepicker.image.builder.Mode
import com.yy.imagepicker.image.callback.PickerCallback

/**
 * The chat's input: a text field with a send button and a photo button. What the user does in it
 * goes to the registered [IKeyBoardCallback]; the text is handed on as typed (the callback decides
 * whether it is sent).
 */
class EmoticonsKeyBoard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** What the keyboard reports to the chat. */
    interface IKeyBoardCallback {
        fun onClickAudioChat()
        fun onClickEmoticons()
        fun onClickPhoto()
        fun onClickRecord(wavPath: String?, recordTime: Int)
        fun onClickSend(text: String)
        fun onClickSendPasteTemplate(position: Int, data: GirgirNotice.CustomizeImTopicV1)
        fun onClickTopic(position: Int, data: GirgirNotice.CustomizeImTopicV1)
        fun onClickTopicSecond(topicList: List<GirgirNotice.CustomizeImTopicV1>, position: Int)
        fun onClickVideoChat()
        fun onGameItemClick(jumpUrl: String)
        fun onKeyboardShowOrHide(isShow: Boolean)
        fun onMoreGameBoxClick()
        fun onPhoto(photos: List<ImageItem>)
        fun onClickGift()
        fun onFuncViewVisibleToggle(openView: View?)
    }

    var keyChangedCallBack: IKeyBoardCallback? = null
        private set

    /** How much taller than its input row the keyboard is (an open function panel). */
    var heightIncrement: Int = 0
        private set

    private var fromDialog = false

    /** The topic pasted into the field, sent as that topic when the text is left as pasted. */
    private var pasted: Pair<Int, GirgirNotice.CustomizeImTopicV1>? = null

    private val editText: EmoticonsEditText

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.im_layout_emoticons_keyboard, this, true)
        editText = findViewById(R.id.et_chat)
    }

    fun setFromDialog(fromDialog: Boolean) {
        this.fromDialog = fromDialog
    }

    fun initView() {
        findViewById<View>(R.id.btn_send).setOnClickListener {
            val text = editText.text?.toString() ?: ""
            val topic = pasted
            if (topic != null && text == topic.second.textTopic) {
                pasted = null
                keyChangedCallBack?.onClickSendPasteTemplate(topic.first, topic.second)
            } else {
                keyChangedCallBack?.onClickSend(text)
            }
        }
        findViewById<View>(R.id.iv_photo).setOnClickListener { keyChangedCallBack?.onClickPhoto() }
        findViewById<View>(R.id.iv_keyboard_gift).setOnClickListener { keyChangedCallBack?.onClickGift() }
        editText.setOnFocusChangeListener { _, hasFocus -> keyChangedCallBack?.onKeyboardShowOrHide(hasFocus) }
    }

    fun addKeyBoardClickListener(callback: IKeyBoardCallback) {
        keyChangedCallBack = callback
    }

    fun setText(text: String?) {
        editText.setText(text ?: "")
        editText.setSelection(editText.text?.length ?: 0)
    }

    /** Puts the topic's text into the field for editing before it is sent. */
    fun pasteTemplate(templateId: Int, item: GirgirNotice.CustomizeImTopicV1) {
        pasted = templateId to item
        setText(item.textTopic)
    }

    /** Closes the soft keyboard and any open panel. */
    fun reset() {
        hideKeyboard()
        heightIncrement = 0
        keyChangedCallBack?.onFuncViewVisibleToggle(null)
    }

    fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(windowToken, 0)
        editText.clearFocus()
    }

    /** Opens the photo picker; the picks come back through onPhoto. */
    fun openPhotoPicker() {
        val activity = context as? FragmentActivity ?: return
        ImagePickerBuilder().apply {
            pickerParam.mode = Mode.ALL
            pickerParam.callback = PickerCallback { keyChangedCallBack?.onPhoto(it) }
        }.build(activity)
    }
}
