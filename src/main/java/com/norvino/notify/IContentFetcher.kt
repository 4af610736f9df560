package com.norvino.notify

import android.content.Context

/** Gives a [NotifyViewHolder] the fragment it shows, and the tag it is added under. */
interface IContentFetcher {
    fun fetchFragment(context: Context): NotifyBaseFragment

    fun fragmentTag(): String
}
