// What the kotlin-android-extensions plugin generated for layout pager_with_bottom_save_btn: view accessors by id.
package kotlinx.android.synthetic.main.pager_with_bottom_save_btn

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.app.Activity.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.app.Activity.ll_title_bar: android.widget.LinearLayout get() = find(R.id.ll_title_bar)
val android.app.Activity.iv_back: android.widget.ImageView get() = find(R.id.iv_back)
val android.app.Activity.tv_title: android.widget.TextView get() = find(R.id.tv_title)
val android.app.Activity.vp_interest: androidx.viewpager.widget.ViewPager get() = find(R.id.vp_interest)
