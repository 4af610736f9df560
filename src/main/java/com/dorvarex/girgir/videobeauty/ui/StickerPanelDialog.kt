package com.dorvarex.girgir.videobeauty.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper
import com.dorvarex.girgir.videobeauty.repository.StickerDataManager
import service.ServiceHub

/**
 * The sticker panel: the stickers the server lists; a sticker on the device is applied at once, one
 * not yet there is downloaded and then applied; the no-sticker entry clears it.
 */
class StickerPanelDialog : BaseDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = StickerViewAdapter(list)
        list.adapter = adapter
        val stickers = StickerDataManager.getInstance()
        stickers.ensureStickerData()
        adapter.bindData(stickers.stickers, null)
        adapter.setOnItemClickListener { _, _, wrapper ->
            when {
                wrapper == null || wrapper.id == NO_STICKER -> ServiceHub.getService(IVideoBeautyService::class.java)?.setStickerPath(null)
                wrapper.fileState == BeautyFileWrapper.FileState.DONE ->
                    ServiceHub.getService(IVideoBeautyService::class.java)?.setStickerPath(wrapper.beautyFilePath)
                else -> stickers.downloadStickerAndSelect(wrapper)
            }
        }
        return list
    }

    private companion object {
        const val NO_STICKER = -1000
    }
}
