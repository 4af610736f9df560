package tv.athena.share.impl

import tv.athena.share.api.hide.IShare

/** Holds the share entry once the share module is registered; null before. */
internal object ShareRegistry {
    var shareService: IShare? = null
}
