/*
 * Supplies a new VideoMatchNotifyFragment on each fetch, handing it the given arguments Bundle and
 * the close and pick callbacks.
 */
package com.dorvarex.girgir.home.quick.dialog

import android.content.Context
import android.os.Bundle
import com.norvino.notify.IContentFetcher
import com.norvino.notify.NotifyBaseFragment

class VideoMatchFetcher(
    val arguments: Bundle?,
    val closeBlock: () -> Unit,
    val pickBlock: () -> Unit,
) : IContentFetcher {
    override fun fetchFragment(context: Context): NotifyBaseFragment {
        val fragment = VideoMatchNotifyFragment()
        fragment.arguments = arguments
        fragment.closeBlock = closeBlock
        fragment.pickBlock = pickBlock
        return fragment
    }

    /**
     * VMPopWindow finds and removes any fragment with this tag before offering new content.
     */
    override fun fragmentTag(): String {
        return "video"
    }

}
