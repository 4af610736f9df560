// Stand-in for the CopyShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.copy

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class CopyShare(product: ShareProduct) : StandInShare(product)
