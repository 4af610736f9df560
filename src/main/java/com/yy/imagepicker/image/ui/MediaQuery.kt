/*
 * query merges pictures and videos by mode, read turns each content URI's rows into ImageItems,
 * and the merged list is filtered and sorted. Errors while reading a URI are swallowed, so a
 * failing URI adds only the rows read before the failure.
 */
package com.yy.imagepicker.image.ui

import android.content.Context
import android.provider.MediaStore
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.builder.Mode

/** Reads the device's pictures and videos from the media store, newest first. */
internal object MediaQuery {

    fun query(context: Context, mode: Mode, filterGif: Boolean): List<ImageItem> {
        val result = ArrayList<ImageItem>()
        // PICTURE reads images only, VIDEO reads videos only, and ALL reads both.
        if (mode != Mode.VIDEO) result += read(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false)
        if (mode != Mode.PICTURE) result += read(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
        // The sort is stable, so items added in the same second keep images before videos;
        // DATE_ADDED counts seconds.
        return result.filter { !(filterGif && it.mimeType.endsWith("gif")) }.sortedByDescending { it.addTime }
    }

    private fun read(context: Context, uri: android.net.Uri, video: Boolean): List<ImageItem> {
        // Cursor indexes follow this order, so duration, added only for videos, sits at index 7.
        val columns = mutableListOf(
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DATE_ADDED
        )
        if (video) columns += MediaStore.Video.VideoColumns.DURATION
        val list = ArrayList<ImageItem>()
        try {
            context.contentResolver.query(uri, columns.toTypedArray(), null, null, null)?.use { c ->
                while (c.moveToNext()) {
                    list += ImageItem().apply {
                        path = c.getString(0)
                        name = c.getString(1)
                        mimeType = c.getString(2) ?: if (video) "video/*" else "image/*"
                        size = c.getLong(3)
                        width = c.getInt(4)
                        height = c.getInt(5)
                        addTime = c.getLong(6)
                        if (video) duration = c.getLong(7)
                    }
                }
            }
        } catch (e: Exception) {
            // No readable media store (no permission): nothing to list.
        }
        // Rows whose DATA path is null or empty are dropped, as the grid matches and labels items
        // by path.
        return list.filter { !it.path.isNullOrEmpty() }
    }
}
