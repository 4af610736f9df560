// What the kotlin-android-extensions plugin generated for layout profile_widget_edit_verification: view accessors by id.
package kotlinx.android.synthetic.main.profile_widget_edit_verification.view

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.view.View.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.view.View.fl_verify: android.widget.FrameLayout get() = find(R.id.fl_verify)
val android.view.View.ll_verify: android.widget.LinearLayout get() = find(R.id.ll_verify)
val android.view.View.iv_verify: android.widget.ImageView get() = find(R.id.iv_verify)
val android.view.View.tv_verify: android.widget.TextView get() = find(R.id.tv_verify)
val android.view.View.tv_progress_verifiction: android.widget.TextView get() = find(R.id.tv_progress_verifiction)
