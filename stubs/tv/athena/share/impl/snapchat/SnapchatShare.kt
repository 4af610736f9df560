// Stand-in for the SnapchatShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.snapchat

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class SnapchatShare(product: ShareProduct) : StandInShare(product)
