// What the kotlin-android-extensions plugin generated for layout fragment_link_user: view accessors by id.
package kotlinx.android.synthetic.main.fragment_link_user

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.rv_link_user: androidx.recyclerview.widget.RecyclerView get() = find(R.id.rv_link_user)
val androidx.fragment.app.Fragment.emptyContainerView: com.dorvarex.girgir.commonresource.widget.EmptyContainerView get() = find(R.id.emptyContainerView)
