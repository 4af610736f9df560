// What the kotlin-android-extensions plugin generated for layout dialog_lovers_reward: view accessors by id.
package kotlinx.android.synthetic.main.dialog_lovers_reward

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

/**
 * Both avatars and every later getter search Fragment.view on each read. Before onCreateView
 * returns, or after the view is destroyed, Fragment.view is null and the getter gives null too.
 */
val androidx.fragment.app.Fragment.av_self: com.dorvarex.girgir.framework.widget.AvatarView get() = find(R.id.av_self)
val androidx.fragment.app.Fragment.av_target: com.dorvarex.girgir.framework.widget.AvatarView get() = find(R.id.av_target)
val androidx.fragment.app.Fragment.iv_bubble_self: android.widget.ImageView get() = find(R.id.iv_bubble_self)
val androidx.fragment.app.Fragment.iv_bubble_target: android.widget.ImageView get() = find(R.id.iv_bubble_target)
val androidx.fragment.app.Fragment.iv_sticker_self: android.widget.ImageView get() = find(R.id.iv_sticker_self)
val androidx.fragment.app.Fragment.iv_sticker_target: android.widget.ImageView get() = find(R.id.iv_sticker_target)
/**
 * iv_video, tv_video and ll_video are looked up separately. findViewById returns the first match
 * it finds in the tree, so a repeated id inside the layout gives the earlier view.
 */
val androidx.fragment.app.Fragment.iv_video: android.widget.ImageView get() = find(R.id.iv_video)
val androidx.fragment.app.Fragment.ll_video: android.widget.LinearLayout get() = find(R.id.ll_video)
val androidx.fragment.app.Fragment.ll_wechat: android.widget.LinearLayout get() = find(R.id.ll_wechat)
/**
 * tv_content, tv_operate and tv_title share their names with getters in other layouts' packages. A
 * file that imports two of those packages gets an ambiguous name and must pick one by an import
 * alias or the full name.
 */
val androidx.fragment.app.Fragment.tv_content: android.widget.TextView get() = find(R.id.tv_content)
val androidx.fragment.app.Fragment.tv_operate: android.widget.TextView get() = find(R.id.tv_operate)
val androidx.fragment.app.Fragment.tv_title: android.widget.TextView get() = find(R.id.tv_title)
val androidx.fragment.app.Fragment.tv_video: android.widget.TextView get() = find(R.id.tv_video)
