// What the kotlin-android-extensions plugin generated for layout im_layout_fragment_quick_reply: view accessors by id.
package kotlinx.android.synthetic.main.im_layout_fragment_quick_reply

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.fv_topic: com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick.FunViewTopic get() = find(R.id.fv_topic)
val androidx.fragment.app.Fragment.iv_openFate: android.widget.ImageView get() = find(R.id.iv_openFate)
