package net.weltevo.runtime.interceptor

import net.weltevo.common.GoUri

/** The URI an interceptor is asked about. */
class InterceptUri(val uri: GoUri)
