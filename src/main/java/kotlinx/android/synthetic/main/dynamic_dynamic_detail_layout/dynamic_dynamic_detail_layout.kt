// What the kotlin-android-extensions plugin generated for layout dynamic_dynamic_detail_layout: view accessors by id.
package kotlinx.android.synthetic.main.dynamic_dynamic_detail_layout

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.app.Activity.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.app.Activity.dynamic_notify_top_back: android.widget.ImageView get() = find(R.id.dynamic_notify_top_back)
val android.app.Activity.iv_options: android.widget.ImageView get() = find(R.id.iv_options)
val android.app.Activity.dynamic_detail_refresh_layout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = find(R.id.dynamic_detail_refresh_layout)
val android.app.Activity.dynamic_detail_content: com.dorvarex.girgir.dynamic.widget.DynamicItemView get() = find(R.id.dynamic_detail_content)
val android.app.Activity.dynamic_detail_comment_list: androidx.recyclerview.widget.RecyclerView get() = find(R.id.dynamic_detail_comment_list)
val android.app.Activity.rl_empty: android.widget.LinearLayout get() = find(R.id.rl_empty)
val android.app.Activity.tv_error_tips: android.widget.TextView get() = find(R.id.tv_error_tips)
val android.app.Activity.comment_input_view: com.dorvarex.girgir.dynamic.widget.CommentInputView get() = find(R.id.comment_input_view)
