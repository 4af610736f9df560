// Stand-in for the MessengerShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.messenger

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class MessengerShare(product: ShareProduct) : StandInShare(product)
