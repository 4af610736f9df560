// What the kotlin-android-extensions plugin generated for layout fragment_topic_v2: view accessors by id.
package kotlinx.android.synthetic.main.fragment_topic_v2

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.elc_empty: com.dorvarex.girgir.framework.widget.EmptyListRetryContent get() = find(R.id.elc_empty)
val androidx.fragment.app.Fragment.iv_back: android.widget.ImageView get() = find(R.id.iv_back)
val androidx.fragment.app.Fragment.rv_topic_list: androidx.recyclerview.widget.RecyclerView get() = find(R.id.rv_topic_list)
val androidx.fragment.app.Fragment.tv_add_template: android.widget.TextView get() = find(R.id.tv_add_template)
val androidx.fragment.app.Fragment.tv_tips: android.widget.TextView get() = find(R.id.tv_tips)
