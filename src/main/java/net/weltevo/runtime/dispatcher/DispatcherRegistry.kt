/*
 * Keeps one process-wide map from each dispatcher's parsed route to that dispatcher, in
 * registration order; an unparsable route throws IllegalArgumentException and nothing is stored.
 */
package net.weltevo.runtime.dispatcher

import androidx.annotation.Keep
import net.weltevo.common.GoUri

/**
 * 所有的分发器都注册到这里
 */
@Keep
class DispatcherRegistry {

    companion object {
        val dispatchers: LinkedHashMap<GoUri, BaseDispatcher> = linkedMapOf()

        @JvmStatic
        fun registerDispatcher(dispatcher: BaseDispatcher) {
            val uri: GoUri = GoUri.parse(dispatcher.route())
                ?: throw IllegalArgumentException("Format error of route(${dispatcher.route()}) from $dispatcher")
            // If a route parses to a GoUri equal to an existing key, the new dispatcher replaces
            // the old one, and the key keeps its original position in the order.
            dispatchers[uri] = dispatcher
        }
    }
}
