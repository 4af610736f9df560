// What the kotlin-android-extensions plugin generated for layout home_fragment_match_room: view accessors by id.
package kotlinx.android.synthetic.main.home_fragment_match_room

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.cl_container: android.widget.LinearLayout get() = find(R.id.cl_container)
val androidx.fragment.app.Fragment.top_layout: android.widget.LinearLayout get() = find(R.id.top_layout)
val androidx.fragment.app.Fragment.match_room_search: android.widget.TextView get() = find(R.id.match_room_search)
val androidx.fragment.app.Fragment.match_room_live_btn: android.widget.TextView get() = find(R.id.match_room_live_btn)
val androidx.fragment.app.Fragment.match_room_refresh_layout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = find(R.id.match_room_refresh_layout)
val androidx.fragment.app.Fragment.match_room_recycler_view: androidx.recyclerview.widget.RecyclerView get() = find(R.id.match_room_recycler_view)
