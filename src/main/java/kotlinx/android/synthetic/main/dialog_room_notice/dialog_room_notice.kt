// What the kotlin-android-extensions plugin generated for layout dialog_room_notice: view accessors by id.
package kotlinx.android.synthetic.main.dialog_room_notice

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.iv_close: android.widget.ImageView get() = find(R.id.iv_close)
val androidx.fragment.app.Fragment.tv_notice_tips: android.widget.TextView get() = find(R.id.tv_notice_tips)
val androidx.fragment.app.Fragment.et_content: android.widget.EditText get() = find(R.id.et_content)
val androidx.fragment.app.Fragment.tv_content: android.widget.TextView get() = find(R.id.tv_content)
val androidx.fragment.app.Fragment.iv_no_notice: android.widget.ImageView get() = find(R.id.iv_no_notice)
val androidx.fragment.app.Fragment.tv_length: android.widget.TextView get() = find(R.id.tv_length)
val androidx.fragment.app.Fragment.tv_sure: android.widget.TextView get() = find(R.id.tv_sure)
