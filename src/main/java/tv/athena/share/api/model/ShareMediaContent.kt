package tv.athena.share.api.model

/** What is shared: a title and summary around one piece of media (a link, photos, or both). */
class ShareMediaContent(
    val title: String? = null,
    val summary: String? = null,
    val media: ShareMedia? = null
) {
    override fun toString(): String = "ShareMediaContent(title=$title, summary=$summary, media=$media)"
}

/** The media a [ShareMediaContent] carries. */
interface ShareMedia
