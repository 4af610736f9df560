// What the kotlin-android-extensions plugin generated for layout home_activity_main: view accessors by id.
package kotlinx.android.synthetic.main.home_activity_main

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.app.Activity.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.app.Activity.cl_container: android.widget.RelativeLayout get() = find(R.id.cl_container)
val android.app.Activity.viewFakeStatusBar: android.view.View get() = find(R.id.viewFakeStatusBar)
val android.app.Activity.vp_content: androidx.viewpager.widget.ViewPager get() = find(R.id.vp_content)
val android.app.Activity.v_tabContainer_bg: android.view.View get() = find(R.id.v_tabContainer_bg)
val android.app.Activity.tabContainer: com.google.android.material.tabs.TabLayout get() = find(R.id.tabContainer)
val android.app.Activity.free_vip_layout: android.widget.LinearLayout get() = find(R.id.free_vip_layout)
val android.app.Activity.vip_iv: android.widget.ImageView get() = find(R.id.vip_iv)
val android.app.Activity.vip_jump_tips_tv: android.widget.TextView get() = find(R.id.vip_jump_tips_tv)
