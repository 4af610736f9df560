package net.weltevo.runtime

import net.weltevo.common.GoUri

/** A request to open [uri], handed to the dispatcher or entry its route matches. */
class UriRequest(val uri: GoUri)
