// Stand-in for the LineShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.line

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class LineShare(product: ShareProduct) : StandInShare(product)
