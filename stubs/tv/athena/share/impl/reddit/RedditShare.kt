// Stand-in for the RedditShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.reddit

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class RedditShare(product: ShareProduct) : StandInShare(product)
