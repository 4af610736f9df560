// Stand-in for the WeChatMomentsShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.wechat

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class WeChatMomentsShare(product: ShareProduct) : StandInShare(product)
