package com.dorvarex.girgir.videobeauty

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.videobeauty.api.IStickerApi
import com.dorvarex.girgir.videobeauty.ui.StickerPanelDialog

/** Opens the sticker panel over the page. */
class StickerApiImpl : IStickerApi {
    override fun showStickerFragment(context: Context) {
        StickerPanelDialog().show(context as? FragmentActivity)
    }
}
