/*
 * Adapter data observer that empties the adapter's viewTypeCache on every change notification:
 * full change, range change with or without payload, insert, move and remove. Positions and counts
 * are only logged, at debug level. The cache is cleared whole however small the range is, so no
 * entry computed before the change can be reused.
 */
package net.fennerel.lib

import androidx.recyclerview.widget.RecyclerView
import net.slog.SLogger
import net.slog.SLoggerFactory

/**
 * Observer when data in adapter is changed.
 */
class MultipleAdapterDataObserver(private val adapter: MultipleViewTypeAdapter) : RecyclerView.AdapterDataObserver() {
    private val logger: SLogger = SLoggerFactory.getLogger("MultipleAdapterDataObserver")

    override fun onChanged() {
        // The check skips building the message string when debug logging is off.
        if(logger.isDebugEnable) {
            logger.debug("onChanged")
        }
        adapter.viewTypeCache.clear()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        if(logger.isDebugEnable) {
            logger.debug("onItemRangeChanged $positionStart $itemCount")
        }
        adapter.viewTypeCache.clear()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        if(logger.isDebugEnable) {
            logger.debug("onItemRangeInserted $positionStart $itemCount")
        }
        adapter.viewTypeCache.clear()
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        if(logger.isDebugEnable) {
            logger.debug("onItemRangeMoved $fromPosition $toPosition $itemCount")
        }
        adapter.viewTypeCache.clear()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        if(logger.isDebugEnable) {
            logger.debug("onItemRangeRemoved $positionStart $itemCount")
        }
        adapter.viewTypeCache.clear()
    }

    /**
     * Payload-carrying updates clear the cache too, even though items stay at their positions.
     */
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        if(logger.isDebugEnable) {
            logger.debug("onItemRangeChanged $positionStart $itemCount $payload")
        }
        adapter.viewTypeCache.clear()
    }
}
