package qqshare

import app.qqshare.QQShareHandler
import tv.athena.share.api.ShareProduct

/** Sharing to QZone goes through the QQ share flow with the QZone product. */
internal class QZoneShare(shareProduct: ShareProduct) : QQShareHandler(shareProduct)
