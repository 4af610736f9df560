// Stand-in for the TwitterShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.twitter

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class TwitterShare(product: ShareProduct) : StandInShare(product)
