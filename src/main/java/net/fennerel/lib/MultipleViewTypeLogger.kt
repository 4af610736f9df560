/*
 * Provides one shared logger for the adapter's debug logging.
 */
package net.fennerel.lib

import net.slog.SLogger
import net.slog.SLoggerFactory

val logger: SLogger = SLoggerFactory.getLogger("MultipleViewTypeAdapter")
