package com.dorvarex.girgir.im.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

/** Shrinks an image before it is sent. */
object ImageCompressor {

    /**
     * Decodes src scaled down to fit maxWidth x maxHeight, encodes it in format at the highest
     * quality that stays under maxSizeKb, writes it to out and returns out; returns src when it
     * cannot be decoded or written. deleteSrc removes src once out is written.
     */
    fun compressImage(
        src: String,
        out: String,
        maxWidth: Int,
        maxHeight: Int,
        maxSizeKb: Int,
        format: Bitmap.CompressFormat,
        deleteSrc: Boolean
    ): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return src
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2
        }
        val decoded = BitmapFactory.decodeFile(src, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return src
        val scale = minOf(1f, maxWidth.toFloat() / decoded.width, maxHeight.toFloat() / decoded.height)
        val bitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
        } else {
            decoded
        }
        var quality = 100
        var bytes: ByteArray
        do {
            val stream = ByteArrayOutputStream()
            bitmap.compress(format, quality, stream)
            bytes = stream.toByteArray()
            quality -= 10
        } while (bytes.size > maxSizeKb * 1024 && quality > 0 && format != Bitmap.CompressFormat.PNG)
        return try {
            File(out).apply { parentFile?.mkdirs() }.writeBytes(bytes)
            if (deleteSrc) File(src).delete()
            out
        } catch (e: Exception) {
            src
        }
    }
}
