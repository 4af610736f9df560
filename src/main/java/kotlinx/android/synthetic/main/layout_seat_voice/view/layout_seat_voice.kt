// What the kotlin-android-extensions plugin generated for layout layout_seat_voice: view accessors by id.
package kotlinx.android.synthetic.main.layout_seat_voice.view

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.view.View.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.view.View.rl_root: android.widget.RelativeLayout get() = find(R.id.rl_root)
val android.view.View.iv_default: android.widget.ImageView get() = find(R.id.iv_default)
val android.view.View.av_avatar: com.dorvarex.girgir.framework.widget.AvatarView get() = find(R.id.av_avatar)
val android.view.View.iv_speaking: com.opensource.svgaplayer.SVGAImageView get() = find(R.id.iv_speaking)
val android.view.View.iv_singing: com.opensource.svgaplayer.SVGAImageView get() = find(R.id.iv_singing)
val android.view.View.emotion_svga_view: com.opensource.svgaplayer.SVGAImageView get() = find(R.id.emotion_svga_view)
val android.view.View.tv_nickname: android.widget.TextView get() = find(R.id.tv_nickname)
