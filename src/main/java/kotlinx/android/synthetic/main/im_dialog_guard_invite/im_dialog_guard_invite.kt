// What the kotlin-android-extensions plugin generated for layout im_dialog_guard_invite: view accessors by id.
package kotlinx.android.synthetic.main.im_dialog_guard_invite

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.iv_close: android.widget.ImageView get() = find(R.id.iv_close)
val androidx.fragment.app.Fragment.tv_guard_1: android.widget.TextView get() = find(R.id.tv_guard_1)
val androidx.fragment.app.Fragment.tv_guard_15: android.widget.TextView get() = find(R.id.tv_guard_15)
val androidx.fragment.app.Fragment.tv_guard_7: android.widget.TextView get() = find(R.id.tv_guard_7)
