package com.dorvarex.girgir.im.ui.chat

import com.yy.imagepicker.image.bean.ImageItem

/** Sends the photos and videos picked. */
class PhotoSelectAction(private val fragment: ChatFragment, private val photos: List<ImageItem>) : () -> Unit {
    override fun invoke() {
        fragment.parsePhoto(photos)
    }
}
