/*
 * Lists KTV music search results in a RecyclerView, one row per KTVMusicInfoSet from the list
 * given at construction. Each bind fills in the song name, the joined singer names and the
 * duration in seconds. It also wires the row so that a tap passes that item's musicId to
 * onItemClick.
 */
package com.dorvarex.girgir.txmusic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.music.widget.MusicPlayStateButton
import com.dorvarex.girgir.txmusic.data.KTVMusicInfoSet
import com.jxinsurance.tcqianshou.R

class KTVMusicSearchAdapter(
    private var context: Context,
    private var musicList: List<KTVMusicInfoSet>
) : RecyclerView.Adapter<KTVMusicSearchAdapter.MusicViewHolder>() {

    /**
     * Read at tap time, not at bind time, so setting it after rows are bound still takes effect;
     * when it is null, taps do nothing.
     */
    var onItemClick: ((id: String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
        val convertView = LayoutInflater.from(context).inflate(R.layout.item_ktv_room_music_search, parent, false)
        return MusicViewHolder(convertView)
    }

    override fun getItemCount(): Int = musicList.size

    override fun onBindViewHolder(musicViewHolder: MusicViewHolder, position: Int) {
        val info = musicList[position]
        musicViewHolder.songName.text = info.name
        if (info.singerSet.isNotEmpty()) {
            var singers = ""
            // This is the last index, so 0..len visits every singer once: two singers give len 1
            // and indices 0 and 1.
            val len = info.singerSet.size - 1

            for (i in 0..len) {
                singers += info.singerSet[i] + ","
            }
            // Drops the trailing comma: "A,B," becomes "A,B"; the singer line is cleared when the
            // set is empty.
            musicViewHolder.uploadNick.text = "演唱者：${singers.substring(0, singers.length - 1)}"
        } else {
            musicViewHolder.uploadNick.text = ""
        }
        // For example, a duration of 215 shows as "音乐时长：215s".
        musicViewHolder.songSize.text = "音乐时长：${info.duration}s"
        // Set again on each bind so a recycled holder reports the musicId of the row it now shows.
        musicViewHolder.itemView.setOnClickListener {
            onItemClick?.invoke(info.musicId)
        }
    }

    inner class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val songName: TextView = itemView.findViewById(R.id.tv_song_name)
        private val songStateTag: TextView = itemView.findViewById(R.id.tv_music_song_state_tag)
        val songSize: TextView = itemView.findViewById(R.id.tv_song_size)
        val uploadNick: TextView = itemView.findViewById(R.id.tv_song_upload_nick)
        private val playButton: MusicPlayStateButton = itemView.findViewById<MusicPlayStateButton>(R.id.view_music_play)
    }

}
