/*
 * Implements the sticker controls. Showing the panel goes to StickerPanelDialog, while downloads
 * and beauty-selector binding go to StickerDataManager. Choices made in the list reach the most
 * recently registered listener through onSelected. Only one listener is held at a time, and it is
 * cleared when its owner is destroyed.
 */
package com.dorvarex.girgir.videobeauty

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.videobeauty.api.IStickerApi
import com.dorvarex.girgir.videobeauty.common.StickerInfo
import com.dorvarex.girgir.videobeauty.common.StickerSelectListener
import com.dorvarex.girgir.videobeauty.repository.LifecycleCallbackWrapper
import com.dorvarex.girgir.videobeauty.repository.StickerDataManager
import app.beauty.DefaultBeautySelector
import com.dorvarex.girgir.videobeauty.ui.StickerPanelDialog

/** Opens the sticker panel over the page; tells the page's selector of the sticker chosen. */
class StickerApiImpl : IStickerApi {
    private var selector: StickerSelectListener? = null

    override fun showStickerFragment(context: Context) {
        StickerPanelDialog().show(context as? FragmentActivity)
    }

    override fun showStickerView(container: ViewGroup, root: ViewGroup) {
        // Clears container first, so repeated calls show only one list.
        container.removeAllViews()
        container.addView(StickerPanelDialog.stickerList(container.context))
    }

    override fun setStickerSelector(owner: LifecycleOwner, listener: StickerSelectListener) {
        selector = listener
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && selector === listener) selector = null
        })
    }

    override fun setStickerSelector(owner: LifecycleOwner, selector: DefaultBeautySelector) {
        StickerDataManager.getInstance().bindBeautySelector(LifecycleCallbackWrapper(owner, selector))
    }

    override fun downloadStickerFromName(name: String) {
        StickerDataManager.getInstance().downloadStickerByName(name)
    }

    /** The sticker list's choice. */
    fun onSelected(sticker: StickerInfo?) {
        // With no listener registered, the choice goes nowhere.
        selector?.onSelected(sticker)
    }
}
