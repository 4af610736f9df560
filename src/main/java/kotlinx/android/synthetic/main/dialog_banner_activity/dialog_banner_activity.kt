// What the kotlin-android-extensions plugin generated for layout dialog_banner_activity: view accessors by id.
package kotlinx.android.synthetic.main.dialog_banner_activity

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.tabLayout: com.google.android.material.tabs.TabLayout get() = find(R.id.tabLayout)
val androidx.fragment.app.Fragment.viewPager: androidx.viewpager.widget.ViewPager get() = find(R.id.viewPager)
