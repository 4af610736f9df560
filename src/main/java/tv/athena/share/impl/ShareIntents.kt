package tv.athena.share.impl

import android.content.Intent
import model.ShareLinkContent
import model.SharePhotoContent
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent

/** Builds the system send intent for a content; null when the content's media is not supported. */
internal object ShareIntents {
    fun buildIntent(content: ShareMediaContent, packageName: String): Intent? {
        val intent = Intent(Intent.ACTION_SEND)
        if (packageName.isNotEmpty()) intent.setPackage(packageName)
        content.title?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        when (val media = content.media) {
            is ShareLinkContent -> {
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(content.summary, media.url.toString()).joinToString(" "))
            }
            is ShareMixContent -> {
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(media.title, media.url.toString()).joinToString(" "))
            }
            is SharePhotoContent -> {
                if (media.photos.isEmpty()) return null
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, media.photos[0])
            }
            else -> return null
        }
        return intent
    }
}
