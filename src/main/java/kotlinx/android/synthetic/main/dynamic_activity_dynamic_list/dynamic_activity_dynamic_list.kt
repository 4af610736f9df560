// What the kotlin-android-extensions plugin generated for layout dynamic_activity_dynamic_list: view accessors by id.
package kotlinx.android.synthetic.main.dynamic_activity_dynamic_list

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.app.Activity.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.app.Activity.back: android.widget.ImageView get() = find(R.id.back)
val android.app.Activity.tv_title: android.widget.TextView get() = find(R.id.tv_title)
val android.app.Activity.fl_container: android.widget.FrameLayout get() = find(R.id.fl_container)
