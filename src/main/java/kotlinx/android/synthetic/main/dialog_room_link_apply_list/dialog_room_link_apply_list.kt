// What the kotlin-android-extensions plugin generated for layout dialog_room_link_apply_list: view accessors by id.
package kotlinx.android.synthetic.main.dialog_room_link_apply_list

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.tv_title: android.widget.TextView get() = find(R.id.tv_title)
val androidx.fragment.app.Fragment.rv_apply_list: androidx.recyclerview.widget.RecyclerView get() = find(R.id.rv_apply_list)
val androidx.fragment.app.Fragment.tv_apply_cancel: android.widget.TextView get() = find(R.id.tv_apply_cancel)
val androidx.fragment.app.Fragment.emptyContainerView: com.dorvarex.girgir.commonresource.widget.EmptyContainerView get() = find(R.id.emptyContainerView)
