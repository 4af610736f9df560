// What the kotlin-android-extensions plugin generated for layout im_guard_invite_remaining_time: view accessors by id.
package kotlinx.android.synthetic.main.im_guard_invite_remaining_time

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.iv_close: android.widget.ImageView get() = find(R.id.iv_close)
val androidx.fragment.app.Fragment.rv_remaining_time: androidx.recyclerview.widget.RecyclerView get() = find(R.id.rv_remaining_time)
val androidx.fragment.app.Fragment.iv_guard_avatar: android.widget.ImageView get() = find(R.id.iv_guard_avatar)
val androidx.fragment.app.Fragment.tv_nickname: android.widget.TextView get() = find(R.id.tv_nickname)
val androidx.fragment.app.Fragment.tv_remaining_time: android.widget.TextView get() = find(R.id.tv_remaining_time)
