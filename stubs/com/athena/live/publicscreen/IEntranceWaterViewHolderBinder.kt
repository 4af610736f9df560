// Stand-in for the live public screen SDK (com.athena.live.publicscreen): a plain list of the room's chat
// messages in the container the app names, drawn through the app's own view holder binders.
package com.athena.live.publicscreen

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.api.chatroom.BaseChatInfo

interface IEntranceWaterViewHolderBinder {
    fun onCreateEntranceWaterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder?

    fun onBindEntranceWaterViewHolder(holder: RecyclerView.ViewHolder, info: BaseChatInfo)
}
