/*
 * An edit field for the picker's search: it is single-line with a hint and passes its whole text
 * to the callback set by setOnTextChanged after each edit. Edits made before a callback is set are
 * not reported.
 */
package com.norvino.zenlara.chat.memberselect.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.norvino.zenlara.R

/** The member picker's search field: each change of its text is reported. */
class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private var onTextChanged: ((String) -> Unit)? = null

    init {
        setHint(R.string.groupchat_search_member_hint)
        setSingleLine()
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Null text is reported as an empty string, so clearing the field still reaches
                // the callback.
                onTextChanged?.invoke(s?.toString() ?: "")
            }
        })
    }

    fun setOnTextChanged(event: (String) -> Unit) {
        onTextChanged = event
    }
}
