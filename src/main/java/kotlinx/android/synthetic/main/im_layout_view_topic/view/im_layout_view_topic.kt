// What the kotlin-android-extensions plugin generated for layout im_layout_view_topic: view accessors by id.
package kotlinx.android.synthetic.main.im_layout_view_topic.view

import com.jxinsurance.tcqianshou.R

val android.view.View.rv_topic_list: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_topic_list)
