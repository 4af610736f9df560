// Stand-in for the WeiBoShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.weibo

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class WeiBoShare(product: ShareProduct) : StandInShare(product)
