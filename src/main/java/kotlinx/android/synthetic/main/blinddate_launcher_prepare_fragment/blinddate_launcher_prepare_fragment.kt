// What the kotlin-android-extensions plugin generated for layout blinddate_launcher_prepare_fragment: view accessors by id.
package kotlinx.android.synthetic.main.blinddate_launcher_prepare_fragment

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

/**
 * Each getter runs find on every read, and find searches only under this fragment's own root view.
 * A view of the activity or of another fragment with the same id is not found.
 */
val androidx.fragment.app.Fragment.fl_video: android.widget.FrameLayout get() = find(R.id.fl_video)
val androidx.fragment.app.Fragment.audio_mode_blur_background: android.widget.ImageView get() = find(R.id.audio_mode_blur_background)
val androidx.fragment.app.Fragment.show_close: android.widget.ImageView get() = find(R.id.show_close)
val androidx.fragment.app.Fragment.switch_camera: android.widget.ImageView get() = find(R.id.switch_camera)
val androidx.fragment.app.Fragment.fl_cover: android.widget.FrameLayout get() = find(R.id.fl_cover)
val androidx.fragment.app.Fragment.iv_cover: android.widget.ImageView get() = find(R.id.iv_cover)
/**
 * The cast to ClipEditText is checked as the getter returns. If the layout puts a view of another
 * class under et_title, the read throws ClassCastException; a missing id still gives null.
 */
val androidx.fragment.app.Fragment.et_title: com.dorvarex.girgir.framework.widget.ClipEditText get() = find(R.id.et_title)
val androidx.fragment.app.Fragment.tv_select_channel: android.widget.TextView get() = find(R.id.tv_select_channel)
val androidx.fragment.app.Fragment.iv_show_ar_sticker: android.widget.ImageView get() = find(R.id.iv_show_ar_sticker)
val androidx.fragment.app.Fragment.show_remind: android.widget.TextView get() = find(R.id.show_remind)
val androidx.fragment.app.Fragment.show_start_broadcast: android.widget.TextView get() = find(R.id.show_start_broadcast)
/**
 * Repeated reads repeat the tree search, as with every getter here, so code that reads
 * tabContainer many times in a row can keep it in a local first.
 */
val androidx.fragment.app.Fragment.tabContainer: com.dorvarex.girgir.framework.widget.tab.TabContainer get() = find(R.id.tabContainer)
