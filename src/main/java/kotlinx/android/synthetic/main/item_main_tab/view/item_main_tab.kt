// What the kotlin-android-extensions plugin generated for layout item_main_tab: view accessors by id.
package kotlinx.android.synthetic.main.item_main_tab.view

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.view.View.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.view.View.fl_icon: android.widget.FrameLayout get() = find(R.id.fl_icon)
val android.view.View.iv_icon: android.widget.ImageView get() = find(R.id.iv_icon)
val android.view.View.tab_avatar: android.widget.ImageView get() = find(R.id.tab_avatar)
val android.view.View.tv_message: android.widget.TextView get() = find(R.id.tv_message)
val android.view.View.tv_desc: android.widget.TextView get() = find(R.id.tv_desc)
