// What the kotlin-android-extensions plugin generated for layout dialog_join_room_error: view accessors by id.
package kotlinx.android.synthetic.main.dialog_join_room_error

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.tv_title: android.widget.TextView get() = find(R.id.tv_title)
val androidx.fragment.app.Fragment.tv_content: android.widget.TextView get() = find(R.id.tv_content)
val androidx.fragment.app.Fragment.tv_confirm: android.widget.TextView get() = find(R.id.tv_confirm)
