// What the kotlin-android-extensions plugin generated for layout home_old_friend_float_dialog: view accessors by id.
package kotlinx.android.synthetic.main.home_old_friend_float_dialog

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.old_friend_dialog_content: android.widget.LinearLayout get() = find(R.id.old_friend_dialog_content)
val androidx.fragment.app.Fragment.old_friend_online_tips: android.widget.TextView get() = find(R.id.old_friend_online_tips)
val androidx.fragment.app.Fragment.old_friend_initimacy_value: android.widget.TextView get() = find(R.id.old_friend_initimacy_value)
val androidx.fragment.app.Fragment.old_friend_close_dialog: android.widget.ImageView get() = find(R.id.old_friend_close_dialog)
val androidx.fragment.app.Fragment.old_friend_float_dialog_hello_btn: android.widget.TextView get() = find(R.id.old_friend_float_dialog_hello_btn)
val androidx.fragment.app.Fragment.female_input_area_wrapper: android.widget.LinearLayout get() = find(R.id.female_input_area_wrapper)
val androidx.fragment.app.Fragment.old_friend_float_dialog_message_et: android.widget.EditText get() = find(R.id.old_friend_float_dialog_message_et)
val androidx.fragment.app.Fragment.old_friend_float_dialog_send_btn: android.widget.TextView get() = find(R.id.old_friend_float_dialog_send_btn)
