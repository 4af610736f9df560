/*
 * Saves the held bitmap to the gallery and returns the string that saveBitmapToGallery gives back.
 * The scope argument is unused, and this shape lets it be passed as a CoroutineScope-receiver
 * block.
 */
package com.dorvarex.girgir.personal.settings

import android.graphics.Bitmap
import com.dorvarex.girgir.framework.util.ImageUtils
import kotlinx.coroutines.CoroutineScope

internal class ShakeSettingFragmentSaveBitmap(private val result: Bitmap) : (CoroutineScope) -> String {
    override operator fun invoke(scope: CoroutineScope): String {
        return ImageUtils.saveBitmapToGallery(result)
    }
}
