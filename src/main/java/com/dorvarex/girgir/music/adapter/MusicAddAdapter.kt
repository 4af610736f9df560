/*
 * Binds each MusicAddData row. The name is shown as is, and the singer is followed by the size in
 * megabytes with one decimal. The row then shows either the added-state view or the selection
 * icon.
 */
package com.dorvarex.girgir.music.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.blinddate.music.data.MusicAddData
import com.jxinsurance.tcqianshou.R
import java.text.DecimalFormat

/** The rows of the add-local-songs list: name, singer and size, and added or the selection mark. */
class MusicAddAdapter : BaseQuickAdapter<MusicAddData, BaseViewHolder>(R.layout.item_music_add_local) {
    override fun convert(helper: BaseViewHolder, item: MusicAddData) {
        helper.getView<TextView>(R.id.music_add_name).text = item.musicName
        // Bytes are divided by 1048576 (1024 × 1024): 5242880 shows as 5.0M, 1572864 as 1.5M.
        val size = DecimalFormat("0.0").format(item.size / 1048576f) + "M"
        helper.getView<TextView>(R.id.music_add_info).text =
            if (item.musicSinger.isEmpty()) size else "${item.musicSinger}  $size"
        // The two flags are opposite, so exactly one of the state view and the selection icon is
        // visible.
        helper.setGone(R.id.music_add_state, item.isAdd)
        helper.setGone(R.id.music_add_select, !item.isAdd)
        // The icon is set even when hidden, so a recycled row shows the right mark once it becomes
        // visible again.
        helper.getView<ImageView>(R.id.music_add_select)
            .setImageResource(if (item.isSelect) R.drawable.song_item_select else R.drawable.song_item_select_off)
    }
}
