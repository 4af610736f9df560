package tv.athena.share.api.model

import android.net.Uri

/** A link shown with its own title and an image. */
class ShareMixContent(val title: String?, val url: Uri, val image: Uri) : ShareMedia {
    override fun toString(): String = "ShareMixContent(title=$title, url=$url, image=$image)"
}
