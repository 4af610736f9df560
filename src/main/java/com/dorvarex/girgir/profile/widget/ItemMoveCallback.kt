/*
 * Drives photo-wall reordering for an ItemTouchHelper. A long press starts a drag on a photo row,
 * and each step over another photo is reported through onRowMoved. The contract also hears when a
 * drag starts and when the row is released. Swiping is off.
 */
package com.dorvarex.girgir.profile.widget

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.profile.adapter.PhotoWallAdapter

/**
 * Lets the photo wall's photos be dragged to another place; the "add" entry does not move.
 */
class ItemMoveCallback(private val contract: ItemTouchHelperContract) : ItemTouchHelper.Callback() {

    interface ItemTouchHelperContract {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(myViewHolder: PhotoWallAdapter.PhotoViewHolder)
        fun onRowClear(myViewHolder: PhotoWallAdapter.PhotoViewHolder)
    }

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Rows that are not photos, such as the add entry, get no flags and cannot be picked up.
        if (viewHolder !is PhotoWallAdapter.PhotoViewHolder) return makeMovementFlags(0, 0)
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(drag, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // A photo is never dropped onto the add entry. Returning true tells ItemTouchHelper the
        // move happened, so onRowMoved has to move the data and notify the adapter.
        if (target !is PhotoWallAdapter.PhotoViewHolder) return false
        contract.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Any non-idle state, which here can only be dragging, reports the picked-up photo; the
        // idle call has no photo holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is PhotoWallAdapter.PhotoViewHolder) {
            contract.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Runs after the drop has settled, once the base class has reset the row's view.
        if (viewHolder is PhotoWallAdapter.PhotoViewHolder) contract.onRowClear(viewHolder)
    }
}
