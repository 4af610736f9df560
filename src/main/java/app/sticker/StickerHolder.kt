package app.sticker

/** The name of the sticker last shown, which the beauty selectors restore. */
object StickerHolder {
    var stickerName: String = ""
}
