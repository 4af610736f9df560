/*
 * Share media holding one link; its text form shows the uri.
 */
package model

import android.net.Uri
import tv.athena.share.api.model.ShareMedia

/** A link to share. */
class ShareLinkContent(val url: Uri) : ShareMedia {
    override fun toString(): String = "ShareLinkContent(url=$url)"
}
