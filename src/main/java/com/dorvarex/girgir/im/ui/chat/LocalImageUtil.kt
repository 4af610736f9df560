package com.dorvarex.girgir.im.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.yy.imagepicker.image.bean.ImageItem

/** Copies a message to the clipboard: a photo by its local path or its URL, otherwise the text. */
object LocalImageUtil {
    @JvmStatic
    fun CopyImage(context: Context, localImage: ImageItem?, text: String?) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("Message", localImage?.path ?: text ?: ""))
    }
}
