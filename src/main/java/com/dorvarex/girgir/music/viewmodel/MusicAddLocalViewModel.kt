package com.dorvarex.girgir.music.viewmodel

import android.os.Environment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvarex.girgir.blinddate.music.api.IMusicApi
import com.dorvarex.girgir.blinddate.music.data.MusicAddData
import com.dorvarex.girgir.blinddate.music.data.MusicInfo
import com.dorvarex.girgir.blinddate.music.data.MusicSource
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.music.api.MusicAddListUpdateEvent
import com.jxinsurance.tcqianshou.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import java.io.File

/**
 * The add-local-songs screen: the audio files found on the device's storage, which of them are
 * in the play list already, the selection, and adding the selected ones.
 */
class MusicAddLocalViewModel : ViewModel() {

    companion object {
        val AUDIO_EXTENSIONS = setOf("mp3", "m4a", "aac", "wav", "flac", "ogg", "ape", "wma")
        private const val MAX_DEPTH = 6
    }

    val musicList = SafeLiveData<List<MusicAddData>>()

    /** Songs in the play list already, known after the scan. */
    private var localCount = 0

    private val musicApi get() = Axis.getService(IMusicApi::class.java)

    init {
        rescan()
    }

    fun rescan() {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                val added = musicApi?.localMusicList ?: mutableListOf()
                localCount = added.size
                val addedPaths = added.map { it.path }.toSet()
                scan(Environment.getExternalStorageDirectory()).map {
                    toAddData(it).apply { isAdd = path in addedPaths }
                }
            }
            musicList.value = list
        }
    }

    private fun scan(root: File?): List<File> {
        val found = ArrayList<File>()
        fun walk(dir: File, depth: Int) {
            val files = dir.listFiles() ?: return
            for (f in files.sortedBy { it.name }) {
                if (f.isDirectory) {
                    if (depth < MAX_DEPTH && !f.name.startsWith(".")) walk(f, depth + 1)
                } else if (f.extension.lowercase() in AUDIO_EXTENSIONS && f.length() > 0) {
                    found.add(f)
                }
            }
        }
        if (root != null && root.isDirectory) walk(root, 0)
        return found
    }

    /** "Singer - Name.mp3" gives singer and name; a file name without " - " is the name. */
    private fun toAddData(f: File): MusicAddData {
        val base = f.nameWithoutExtension
        val parts = base.split(" - ", limit = 2)
        val singer = if (parts.size == 2) parts[0].trim() else ""
        val name = if (parts.size == 2) parts[1].trim() else base
        return MusicAddData(
            musicId = "local_" + f.absolutePath.hashCode().toUInt(), fileName = f.name, musicName = name,
            musicSinger = singer, path = f.absolutePath, size = f.length()
        )
    }

    private fun selectedCount(list: List<MusicAddData>?) = list?.count { it.isSelect && !it.isAdd } ?: 0

    /** Whether [item] may be (or stay) selected: the play list with the selection must stay within the local limit. */
    fun canSelect(item: MusicAddData): Boolean {
        if (item.isAdd) return false
        if (item.isSelect) return true
        val api = musicApi ?: return false
        return !api.isLocalSongOverSize(localCount + selectedCount(musicList.value) + 1)
    }

    /** Selects (as far as the limit allows) or unselects every song not added yet. */
    fun selectAll(select: Boolean, list: List<MusicAddData>) {
        for (item in list) {
            if (item.isAdd) continue
            item.isSelect = if (select) canSelect(item) else false
        }
        Sly.post(MusicAddListUpdateEvent())
    }

    /** Adds the selected songs to the play list; they then show as added. */
    fun addToPlayList(list: List<MusicAddData>?) {
        val selected = list?.filter { it.isSelect && !it.isAdd } ?: return
        if (selected.isEmpty()) return
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            withContext(Dispatchers.IO) {
                musicApi?.addLocalMusicList(selected.mapIndexed { i, it ->
                    MusicInfo(it.musicId, it.fileName, it.musicName, it.musicSinger, it.path, it.size, now + i, MusicSource.LOCAL)
                })
            }
            localCount += selected.size
            selected.forEach {
                it.isAdd = true
                it.isSelect = false
                it.addTimestamp = now
            }
            ToastUtil.show(R.string.add_local_song_added)
            Sly.post(MusicAddListUpdateEvent())
        }
    }
}
