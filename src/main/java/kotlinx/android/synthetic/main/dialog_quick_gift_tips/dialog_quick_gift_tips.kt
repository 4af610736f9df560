// What the kotlin-android-extensions plugin generated for layout dialog_quick_gift_tips: view accessors by id.
package kotlinx.android.synthetic.main.dialog_quick_gift_tips

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.iv_gift: android.widget.ImageView get() = find(R.id.iv_gift)
val androidx.fragment.app.Fragment.tv_content: android.widget.TextView get() = find(R.id.tv_content)
val androidx.fragment.app.Fragment.ll_never_notify: android.widget.LinearLayout get() = find(R.id.ll_never_notify)
val androidx.fragment.app.Fragment.view_never_notify: android.view.View get() = find(R.id.view_never_notify)
val androidx.fragment.app.Fragment.ll_confirm: android.widget.LinearLayout get() = find(R.id.ll_confirm)
val androidx.fragment.app.Fragment.tv_cancel: android.widget.TextView get() = find(R.id.tv_cancel)
