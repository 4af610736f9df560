// Stand-in for the InstagramShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.instagram

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class InstagramShare(product: ShareProduct) : StandInShare(product)
