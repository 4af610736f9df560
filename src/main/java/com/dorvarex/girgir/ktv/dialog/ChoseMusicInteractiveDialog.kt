package com.dorvarex.girgir.ktv.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.R
import com.dorvarex.girgir.ktv.components.song.IKtvChoseSongComponent

/** The song picking dialog; on its picked-songs tab ("TAB_SONG_PICKED") it lists the room's chosen songs. */
class ChoseMusicInteractiveDialog : DialogFragment() {

    fun show(context: Context?) {
        (context as? FragmentActivity)?.let { show(it.supportFragmentManager, "ChoseMusicInteractiveDialog") }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var names = emptyArray<String>()
        KtvModule.getComponentManager().findLoadedComponent(IKtvChoseSongComponent::class.java) { component ->
            names = component.chosenSongs().map { "${it.songName} - ${it.singer.nickname}" }.toTypedArray()
        }
        val picked = arguments?.getBoolean("TAB_SONG_PICKED") == true
        return AlertDialog.Builder(requireContext())
            .setTitle(if (picked) R.string.ktv_tab_song_picked else R.string.ktv_tab_order_song)
            .setItems(names, null)
            .create()
    }
}
