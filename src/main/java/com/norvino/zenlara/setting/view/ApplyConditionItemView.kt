package com.norvino.zenlara.setting.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.duowan.voice.family.protocol.svc.FamilySvcPrivilegeThreshold.ThresholdSetting
import com.norvino.zenlara.R

/**
 * One join threshold of a group: its kind and the value a request must reach, which the manager
 * may change (each change is reported). [data] is the threshold with the value entered, or null
 * while no value is entered.
 */
class ApplyConditionItemView(context: Context, private val onChanged: () -> Unit) : LinearLayout(context) {

    private val label = TextView(context)
    private val valueInput = EditText(context)
    private var original: ThresholdSetting? = null

    init {
        orientation = HORIZONTAL
        valueInput.inputType = InputType.TYPE_CLASS_NUMBER
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueInput, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        valueInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onChanged()
            }
        })
    }

    var data: ThresholdSetting?
        get() {
            val value = enteredValue() ?: return null
            return (original ?: ThresholdSetting.getDefaultInstance()).toBuilder().setValue(value).build()
        }
        set(value) {
            original = value
            label.text = context.getString(R.string.groupchat_threshold_label, value?.type ?: 0)
            valueInput.setText(value?.value?.takeIf { it > 0 }?.toString() ?: "")
        }

    /** Whether no value is entered yet. */
    fun isNeedSelect(): Boolean = enteredValue() == null

    /** Whether the value entered is not the group's. */
    fun isModify(): Boolean = enteredValue() != original?.value

    private fun enteredValue(): Long? = valueInput.text?.toString()?.toLongOrNull()
}
