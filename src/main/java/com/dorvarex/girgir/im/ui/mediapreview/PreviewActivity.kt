package com.dorvarex.girgir.im.ui.mediapreview

import android.content.Context

/** Opens the media preview (commonresource.mediapreview.PreviewActivity) on mediaList at selectedIndex. */
object PreviewActivity {
    @JvmStatic
    fun start(context: Context, mediaList: List<MediaEntry>, selectedIndex: Int) =
        com.dorvarex.girgir.commonresource.mediapreview.PreviewActivity.open(context, mediaList.map { it.toPreviewEntry() }, selectedIndex)
}
