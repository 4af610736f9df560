/*
 * Shows the room manager explanation as one padded text view built in code. Tapping anywhere pops
 * the parent fragment manager's back stack, which removes this fragment only when it was added
 * with a back stack entry.
 */
package com.duowan.voice.room.more.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.duowan.voice.videochat.R

/** What a room manager may do, laid over the managers dialog; a tap closes it. */
class RoomManagerExplainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return TextView(context).apply {
            setText(R.string.room_manager_explain)
            setTextColor(ContextCompat.getColor(context, R.color.room_info_text))
            setBackgroundColor(ContextCompat.getColor(context, R.color.room_sheet_bg))
            // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
            setPadding(40, 40, 40, 40)
            setOnClickListener { parentFragmentManager.popBackStack() }
        }
    }
}
