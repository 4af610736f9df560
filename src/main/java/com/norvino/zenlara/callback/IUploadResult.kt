package com.norvino.zenlara.callback

/** The outcome of an image upload: the image's address, or why it failed. */
interface IUploadResult {
    fun success(url: String)

    fun fail(message: String?)
}
