/*
 * Builds a horizontal sticker list that this dialog uses as its whole view and that other screens
 * can embed through the companion's stickerList. StickerDataManager supplies the entries. Each
 * click looks up the video beauty service at that moment. A click then clears the sticker, applies
 * a file already on disk, or hands the entry to StickerDataManager to download and select.
 */
package com.dorvarex.girgir.videobeauty.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.StickerApiImpl
import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper
import com.dorvarex.girgir.videobeauty.common.StickerInfo
import com.dorvarex.girgir.videobeauty.repository.StickerDataManager
import service.ServiceHub

/**
 * The sticker panel: the stickers the server lists; a sticker on the device is applied at once, one
 * not yet there is downloaded and then applied; the no-sticker entry clears it.
 */
class StickerPanelDialog : BaseDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        stickerList(inflater.context)

    companion object {
        // The id of the no-sticker entry; a click on it, or on a null entry, clears the sticker.
        private const val NO_STICKER = -1000

        /** The sticker list, as the panel and a page's own sticker area show it. */
        fun stickerList(context: Context): RecyclerView {
            val list = RecyclerView(context)
            list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = StickerViewAdapter(list)
            list.adapter = adapter
            val stickers = StickerDataManager.getInstance()
            // Runs before bindData, so the adapter is bound to the manager's sticker list as it
            // stands at that point.
            stickers.ensureStickerData()
            adapter.bindData(stickers.stickers, null)
            adapter.setOnItemClickListener { _, _, wrapper ->
                val service = ServiceHub.getService(IVideoBeautyService::class.java)
                when {
                    // When the service is missing, both of these branches do nothing.
                    wrapper == null || wrapper.id == NO_STICKER -> {
                        service?.setStickerPath(null)
                        (service?.getStickerApi() as? StickerApiImpl)?.onSelected(null)
                    }
                    // Only a finished file is applied directly. For example, a downloading entry
                    // falls to the else branch.
                    wrapper.fileState == BeautyFileWrapper.FileState.DONE -> {
                        // The path goes to the service, and only a StickerApiImpl is told of the
                        // choice; the id is sent as text and a missing name as empty.
                        service?.setStickerPath(wrapper.beautyFilePath)
                        (service?.getStickerApi() as? StickerApiImpl)
                            ?.onSelected(StickerInfo(wrapper.id.toString(), wrapper.name ?: "", wrapper.beautyFilePath))
                    }
                    else -> stickers.downloadStickerAndSelect(wrapper)
                }
            }
            return list
        }
    }
}
