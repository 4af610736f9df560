// What the kotlin-android-extensions plugin generated for layout dynamic_dynamic_fragment_layout: view accessors by id.
package kotlinx.android.synthetic.main.dynamic_dynamic_fragment_layout

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.cl_container: android.widget.LinearLayout get() = find(R.id.cl_container)
val androidx.fragment.app.Fragment.tab_layout_dynamic: com.dorvarex.girgir.framework.widget.viewpager.TransformerTabLayout get() = find(R.id.tab_layout_dynamic)
val androidx.fragment.app.Fragment.dynamic_notify: android.widget.FrameLayout get() = find(R.id.dynamic_notify)
val androidx.fragment.app.Fragment.iv_dynamic_notify: android.widget.ImageView get() = find(R.id.iv_dynamic_notify)
val androidx.fragment.app.Fragment.dynamic_red_dot: android.view.View get() = find(R.id.dynamic_red_dot)
val androidx.fragment.app.Fragment.iv_entrance: android.widget.ImageView get() = find(R.id.iv_entrance)
val androidx.fragment.app.Fragment.tab_layout_viewpager: com.dorvarex.girgir.framework.widget.viewpager.RtlViewPager get() = find(R.id.tab_layout_viewpager)
