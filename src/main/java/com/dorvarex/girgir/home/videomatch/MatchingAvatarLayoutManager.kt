package com.dorvarex.girgir.home.videomatch

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** Lays the looping avatars in a row and moves to the avatar the animation is at. */
class MatchingAvatarLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {

    /** Shows the avatar at [position] (wrapping round the list) first; [onMoved] runs after. */
    fun updatePosition(position: Int, onMoved: (() -> Unit)?) {
        if (itemCount == 0) return
        scrollToPositionWithOffset(position % itemCount, 0)
        onMoved?.invoke()
    }
}
