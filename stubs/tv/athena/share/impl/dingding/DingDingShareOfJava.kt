// Stand-in for the DingDingShareOfJava share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.dingding

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class DingDingShareOfJava(product: ShareProduct) : StandInShare(product)
