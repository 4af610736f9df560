/*
 * A dialog that asks for a template name in an edit field filled with the default name. OK trims
 * the entry, passes it to the listener and closes the dialog. setDefaultName has to be called
 * before the view is created, because the field reads defaultName only once. The listener is read
 * at the moment of the click.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.R

/** Asks the name of a topic template (the default filled in); OK hands the name on. */
class SetTemplateNameDialog : BaseDialog() {

    private var defaultName = ""
    private var onConfirmed: ((String) -> Unit)? = null

    fun setDefaultName(name: String) {
        defaultName = name
    }

    fun setOnNameConfirmed(listener: (String) -> Unit) {
        onConfirmed = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val name = EditText(context).apply {
            id = R.id.et_template_name
            setText(defaultName)
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(name)
            addView(TextView(context).apply {
                id = R.id.tv_template_name_ok
                setText(R.string.ok)
                setOnClickListener {
                    val text = name.text.toString().trim()
                    // A blank or space-only entry falls back to the default: "  " trims to "" and
                    // the listener receives defaultName.
                    onConfirmed?.invoke(text.ifEmpty { defaultName })
                    dismissAllowingStateLoss()
                }
            })
        }
    }
}
