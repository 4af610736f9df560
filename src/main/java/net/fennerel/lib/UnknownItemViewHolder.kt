package net.fennerel.lib

import android.view.View

/** The holder UnknownItemBinder shows for an item no binder accepts: an empty view. */
class UnknownItemViewHolder(itemView: View) : ItemViewHolder<Any>(itemView)
