package com.dorvarex.girgir.im.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Makes a stretchable drawable of a chat bubble's picture: a picture with a compiled nine-patch
 * chunk keeps it; a raw nine-patch (black marks on its one-pixel border) is cut to its inside and
 * stretched where the top and left marks say, padded where the bottom and right marks say; any
 * other picture stretches at its middle.
 */
object NinePatchChunk {

    private const val NO_COLOR = 0x00000001

    @JvmStatic
    fun createDrawable(resources: Resources, bitmap: Bitmap): NinePatchDrawable {
        val compiled = bitmap.ninePatchChunk
        if (compiled != null && NinePatch.isNinePatchChunk(compiled)) {
            return NinePatchDrawable(resources, bitmap, compiled, Rect(), null)
        }
        if (isRawNinePatch(bitmap)) {
            val inner = Bitmap.createBitmap(bitmap, 1, 1, bitmap.width - 2, bitmap.height - 2)
            val xDivs = marks(bitmap, horizontal = true, line = 0)
            val yDivs = marks(bitmap, horizontal = false, line = 0)
            val xPadding = marks(bitmap, horizontal = true, line = bitmap.height - 1)
            val yPadding = marks(bitmap, horizontal = false, line = bitmap.width - 1)
            val padding = Rect(
                xPadding.firstOrNull() ?: 0, yPadding.firstOrNull() ?: 0,
                if (xPadding.size > 1) inner.width - xPadding[1] else 0,
                if (yPadding.size > 1) inner.height - yPadding[1] else 0
            )
            return NinePatchDrawable(resources, inner, chunk(xDivs, yDivs, padding), padding, null)
        }
        val xDivs = intArrayOf(bitmap.width / 2, bitmap.width / 2 + 1)
        val yDivs = intArrayOf(bitmap.height / 2, bitmap.height / 2 + 1)
        return NinePatchDrawable(resources, bitmap, chunk(xDivs, yDivs, Rect()), Rect(), null)
    }

    /** Whether the border holds only black marks and clear pixels, with a mark on the top and left. */
    private fun isRawNinePatch(bitmap: Bitmap): Boolean {
        if (bitmap.width < 3 || bitmap.height < 3) return false
        for (x in 0 until bitmap.width) {
            if (!isBorderPixel(bitmap.getPixel(x, 0)) || !isBorderPixel(bitmap.getPixel(x, bitmap.height - 1))) return false
        }
        for (y in 0 until bitmap.height) {
            if (!isBorderPixel(bitmap.getPixel(0, y)) || !isBorderPixel(bitmap.getPixel(bitmap.width - 1, y))) return false
        }
        return marks(bitmap, true, 0).isNotEmpty() && marks(bitmap, false, 0).isNotEmpty()
    }

    private fun isBorderPixel(color: Int) = color == Color.BLACK || Color.alpha(color) == 0

    /** The start and end (inside coordinates) of each run of black marks on a border line. */
    private fun marks(bitmap: Bitmap, horizontal: Boolean, line: Int): IntArray {
        val length = if (horizontal) bitmap.width - 2 else bitmap.height - 2
        val divs = ArrayList<Int>()
        var inMark = false
        for (i in 0 until length) {
            val color = if (horizontal) bitmap.getPixel(i + 1, line) else bitmap.getPixel(line, i + 1)
            val marked = color == Color.BLACK
            if (marked != inMark) {
                divs.add(i)
                inMark = marked
            }
        }
        if (inMark) divs.add(length)
        return divs.toIntArray()
    }

    /** The serialized nine-patch chunk (Res_png_9patch) of the stretch divisions and padding. */
    private fun chunk(xDivs: IntArray, yDivs: IntArray, padding: Rect): ByteArray {
        val colors = (xDivs.size + 1) * (yDivs.size + 1)
        val buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size + yDivs.size + colors)).order(ByteOrder.nativeOrder())
        buffer.put(1.toByte())
        buffer.put(xDivs.size.toByte())
        buffer.put(yDivs.size.toByte())
        buffer.put(colors.toByte())
        buffer.putInt(0)
        buffer.putInt(0)
        buffer.putInt(padding.left)
        buffer.putInt(padding.right)
        buffer.putInt(padding.top)
        buffer.putInt(padding.bottom)
        buffer.putInt(0)
        xDivs.forEach { buffer.putInt(it) }
        yDivs.forEach { buffer.putInt(it) }
        repeat(colors) { buffer.putInt(NO_COLOR) }
        return buffer.array()
    }
}
