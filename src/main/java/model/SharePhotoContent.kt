package model

import android.net.Uri
import tv.athena.share.api.model.ShareMedia

/** Photos to share, by uri (http, https or file). */
class SharePhotoContent(val photos: List<Uri>) : ShareMedia {
    override fun toString(): String = "SharePhotoContent(photos=$photos)"
}
