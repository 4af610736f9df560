package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard

/** Opens the picker for photos and videos to send; the keyboard hands the picks on to onPhoto. */
class PhotoAction(private val fragment: ChatFragment) : () -> Unit {
    override fun invoke() {
        fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.openPhotoPicker()
    }
}
