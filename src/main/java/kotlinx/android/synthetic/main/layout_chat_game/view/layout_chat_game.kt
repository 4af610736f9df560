// What the kotlin-android-extensions plugin generated for layout layout_chat_game: view accessors by id.
package kotlinx.android.synthetic.main.layout_chat_game.view

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.view.View.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.view.View.ll_game_record: android.widget.LinearLayout get() = find(R.id.ll_game_record)
val android.view.View.tv_game_record_title: android.widget.TextView get() = find(R.id.tv_game_record_title)
val android.view.View.rv_game_records: androidx.recyclerview.widget.RecyclerView get() = find(R.id.rv_game_records)
val android.view.View.iv_game: android.widget.ImageView get() = find(R.id.iv_game)
val android.view.View.svga_game: com.opensource.svgaplayer.SVGAImageView get() = find(R.id.svga_game)
