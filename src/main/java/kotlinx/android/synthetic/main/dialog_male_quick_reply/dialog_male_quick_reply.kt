// What the kotlin-android-extensions plugin generated for layout dialog_male_quick_reply: view accessors by id.
package kotlinx.android.synthetic.main.dialog_male_quick_reply

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.iv_close: android.widget.ImageView get() = find(R.id.iv_close)
val androidx.fragment.app.Fragment.rv_user: androidx.recyclerview.widget.RecyclerView get() = find(R.id.rv_user)
val androidx.fragment.app.Fragment.tv_operate: android.widget.TextView get() = find(R.id.tv_operate)
