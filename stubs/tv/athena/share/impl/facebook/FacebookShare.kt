// Stand-in for the FacebookShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.facebook

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class FacebookShare(product: ShareProduct) : StandInShare(product)
