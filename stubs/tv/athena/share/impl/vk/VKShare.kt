// Stand-in for the VKShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.vk

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class VKShare(product: ShareProduct) : StandInShare(product)
