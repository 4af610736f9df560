// What the kotlin-android-extensions plugin generated for layout blinddate_view_chat_top_msg_container: view accessors by id.
package kotlinx.android.synthetic.main.blinddate_view_chat_top_msg_container.view

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.view.View.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.view.View.rl_root: android.widget.RelativeLayout get() = find(R.id.rl_root)
val android.view.View.av_icon: com.dorvarex.girgir.framework.widget.AvatarView get() = find(R.id.av_icon)
val android.view.View.tv_nickname: android.widget.TextView get() = find(R.id.tv_nickname)
val android.view.View.tv_msg: android.widget.TextView get() = find(R.id.tv_msg)
val android.view.View.tv_left_time: android.widget.TextView get() = find(R.id.tv_left_time)
