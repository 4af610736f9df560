package tv.athena.share.impl

import tv.athena.share.api.IShareConfig
import tv.athena.share.api.IShareService

/** The athena share service: applying its config registers the share entry, so shares can start. */
class ShareServiceImpl : IShareService {
    private val config = object : IShareConfig {
        override fun apply() {
            ShareEntry.register()
        }
    }

    override fun config(): IShareConfig = config
}
