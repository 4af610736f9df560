package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * A field for a numeric PIN of [pinLength] digits (4 unless the layout sets android:maxLength).
 * Once that many digits are in, the listener gets the PIN.
 */
class PinEntryEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    fun interface OnPinEnteredListener {
        fun onPinEntered(text: CharSequence?)
    }

    private var listener: OnPinEnteredListener? = null

    val pinLength: Int = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", DEFAULT_LENGTH)
        ?: DEFAULT_LENGTH

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        imeOptions = EditorInfo.IME_ACTION_DONE
        filters = arrayOf(InputFilter.LengthFilter(pinLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == pinLength) listener?.onPinEntered(s)
            }
        })
    }

    fun setOnPinEnteredListener(listener: OnPinEnteredListener?) {
        this.listener = listener
    }

    /** Takes the focus and brings up the keyboard. */
    fun focus() {
        requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    companion object {
        private const val DEFAULT_LENGTH = 4
    }
}
