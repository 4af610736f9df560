// Stand-in for the WhatsAppShare share handler over its platform SDK, which no registry serves (see StandInShare).
package tv.athena.share.impl.whatsapp

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

internal class WhatsAppShare(product: ShareProduct) : StandInShare(product)
