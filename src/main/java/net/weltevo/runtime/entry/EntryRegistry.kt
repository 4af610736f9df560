/*
 * Keeps a process-wide, insertion-ordered map from each entry's parsed route to the entry. Only
 * BaseUriEntry instances are accepted; any other entry, or an unparsable route, throws
 * IllegalArgumentException.
 */
package net.weltevo.runtime.entry

import androidx.annotation.Keep
import net.weltevo.common.GoUri

/**
 * 所有的入口都注册到这里
 */
@Keep
class EntryRegistry {

    companion object {
        val entrys: LinkedHashMap<GoUri, BaseUriEntry> = linkedMapOf()

        @JvmStatic
        fun registerEntry(entry: UriEntry) {
            if (entry is BaseUriEntry) {
                val uri: GoUri = GoUri.parse(entry.route())
                    ?: throw IllegalArgumentException("Format error of route(${entry.route()}) from $entry")
                entrys[uri] = entry
            } else {
                throw  IllegalArgumentException("Entry must be extend BaseUriEntry, but entry is $entry")
            }
        }
    }

}
