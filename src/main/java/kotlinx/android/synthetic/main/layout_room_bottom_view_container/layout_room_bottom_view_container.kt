// What the kotlin-android-extensions plugin generated for layout layout_room_bottom_view_container: view accessors by id.
package kotlinx.android.synthetic.main.layout_room_bottom_view_container

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.cl_bottom_btn_container: androidx.constraintlayout.widget.ConstraintLayout get() = find(R.id.cl_bottom_btn_container)
val androidx.fragment.app.Fragment.tv_operate_mic: android.widget.TextView get() = find(R.id.tv_operate_mic)
