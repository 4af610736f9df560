/*
 * Binds each PlaylistBaseInfoSet in the owner's list to a row showing its title, description and
 * music count, and reports row taps as the playlist's id. The list is only read here; the owner
 * appends to it and calls notifyDataSetChanged.
 */
package com.dorvarex.girgir.txmusic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvarex.girgir.music.widget.MusicPlayStateButton
import com.dorvarex.girgir.txmusic.data.PlaylistBaseInfoSet
import com.jxinsurance.tcqianshou.R

class RecommendMusicListAdapter(private val context: Context, private val playlists: List<PlaylistBaseInfoSet>) :
    RecyclerView.Adapter<RecommendMusicListAdapter.MusicViewHolder>() {

    /**
     * Can be set only through setOnItemClickListener. While it is null, taps do nothing.
     */
    var itemClickListener: ((String) -> Unit)? = null
        private set

    fun setOnItemClickListener(listener: (String) -> Unit) {
        itemClickListener = listener
    }

    override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
        val playlist = playlists[position]
        holder.songNameView.text=playlist.title
        holder.uploaderView.text="详情："+playlist.description
        holder.sizeView.text="音乐数量："+playlist.musicNum
        // The listener is read at tap time, so one set after binding still receives taps. The id
        // comes from the playlist bound at this position.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(playlist.playlistId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tx_music_my_song_list_item, parent, false)
        return MusicViewHolder(view)
    }

    override fun getItemCount(): Int {
        return playlists.size
    }

    /**
     * Each inflated row looks up its views once, so binding only has to set text.
     */
    inner class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val songNameView: TextView = itemView.findViewById(R.id.tv_song_name)
        private val stateTagView: TextView = itemView.findViewById(R.id.tv_music_song_state_tag)
        val sizeView: TextView = itemView.findViewById(R.id.tv_song_size)
        val uploaderView: TextView = itemView.findViewById(R.id.tv_song_upload_nick)
        private val playButton: MusicPlayStateButton = itemView.findViewById(R.id.view_music_play)
    }
}
