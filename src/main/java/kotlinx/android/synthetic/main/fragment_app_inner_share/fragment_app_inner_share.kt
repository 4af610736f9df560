// What the kotlin-android-extensions plugin generated for layout fragment_app_inner_share: view accessors by id.
package kotlinx.android.synthetic.main.fragment_app_inner_share

import com.jxinsurance.tcqianshou.R

@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.rv_share_content: androidx.recyclerview.widget.RecyclerView get() = find(R.id.rv_share_content)
val androidx.fragment.app.Fragment.rv_share_inner_hint: android.widget.TextView get() = find(R.id.rv_share_inner_hint)
