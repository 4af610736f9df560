package tv.athena.live.component.business.activitybar.webview.util

import android.graphics.BitmapFactory
import com.dorvarex.girgir.framework.util.BitmapBase64Util
import org.json.JSONArray
import org.json.JSONObject

/** Turns the pictures a user picked for an activity page into what the page reads. */
object WebViewUtils {

    private const val THUMBNAIL_SIZE = 200

    /** The pictures at [paths] as a JSON array of {"thumbnail": base64 JPEG, "localFileName": path}. */
    @JvmStatic
    fun handleImageToBase64JsonStr(paths: Array<String?>?): String {
        val array = JSONArray()
        paths?.forEach { path -> handleImgThumbnailToBase64(path)?.let { array.put(it) } }
        return array.toString()
    }

    /** The picture at [path] scaled down to about 200 px as {"thumbnail", "localFileName"}; null when unreadable. */
    @JvmStatic
    fun handleImgThumbnailToBase64(path: String?): JSONObject? {
        if (path.isNullOrEmpty()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= THUMBNAIL_SIZE && bounds.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val base64 = BitmapBase64Util.bitmapToBase64(bitmap) ?: return null
        return JSONObject().put("thumbnail", base64).put("localFileName", path)
    }
}
