/*
 * Backs a RecyclerView photo grid in which each entry is either a photo or an add slot, and the
 * entry's type ordinal serves as the view type. Binding sends add-slot and photo taps to the
 * listener and sends delete taps to removePhoto. insertPhoto and removePhoto keep the grid at nine
 * entries or fewer, trading the add slot at index 0 in and out as the photo count crosses the
 * limit. Drag callbacks reorder the backing list, then notify the listener and rebind everything
 * once the drag ends.
 */
package com.dorvarex.girgir.home.dynamic.publish

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.widget.ViewClickBinder
import com.jxinsurance.tcqianshou.R
import java.util.Collections
import tv.athena.util.FP
import com.dorvarex.girgir.framework.widget.ViewClickUtils

class PhotoWallAdapter(private val photos: ArrayList<PhotoWallBeen>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemMoveCallback.ItemTouchHelperContract {

    companion object {
        /**
         * Limit on entries in the wall; a tenth entry triggers trimming in insertPhoto.
         */
        const val MAX_PHOTOS_COUNT = 9
    }

    var listener: OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // View types are PhotoItemType ordinals, matching getItemViewType; an unknown ordinal
        // falls back to the add layout.
        return if (viewType == PhotoItemType.ADD.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_add, parent, false)
            AddViewHolder(view)
        } else if (viewType == PhotoItemType.PHOTO.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(2131427516, parent, false)
            PhotoViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_add, parent, false)
            AddViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        var type: Int = holder.itemViewType

        if (type == PhotoItemType.ADD.ordinal) {
            val addViewHolder = holder as AddViewHolder
            // The position captured here is the one bound, so it stays correct only while later
            // changes rebind the shifted rows.
            ViewClickBinder.bindClick(addViewHolder.rowView) { listener?.onAddBtnClick(position) }
        } else if (type == PhotoItemType.PHOTO.ordinal) {
            val photoViewHolder = holder as PhotoViewHolder

            // Thumbnails are requested at 80dp square, converted to pixels.
            GlideUtils.loadImage(photoViewHolder.photoImage, getItem(position).url, BooleanUtil.dpToPx(80), BooleanUtil.dpToPx(80))
            ViewClickBinder.bindClick(photoViewHolder.photoImage) { listener?.onPhotoBtnClick(position) }
            /**
             * 删除个人照片
             */
            ViewClickUtils.onClick(photoViewHolder.deleteButton) {
                removePhoto(position)
            }
        }
    }

    /**
     * 插入照片
     */
    fun insertPhoto(been: PhotoWallBeen, index: Int) {
        photos.add(index, been)
        var position = index
        // Once the wall is over capacity, the first item (the add slot) is dropped, and the new
        // photo moves up to index - 1
        if(photos.size == MAX_PHOTOS_COUNT + 1){
            // For example, an add slot plus eight photos with an insert at 9 gives size 10; index
            // 0 is dropped, and the new photo lands at 8.
            photos.removeAt(0)
            position = index - 1
            notifyItemRemoved(0)
            notifyItemRangeChanged(0, MAX_PHOTOS_COUNT)
        }
        notifyItemInserted(position)
        // This rebinds from the insert point to the end, so the click lambdas of shifted rows
        // capture their new positions.
        notifyItemRangeChanged(position, itemCount - position)
    }

    /**
     * 删除照片
     */
    fun removePhoto(index: Int) {

        // An index past the end is ignored.
        if(index >= photos.size)
            return

        photos.removeAt(index)

        // Going from nine photos to eight brings back the add slot at index 0 through insertPhoto,
        // which sends its own insert notifications first.
        if (photos.size == MAX_PHOTOS_COUNT - 1 && getItem(0).type != PhotoItemType.ADD) {
            insertPhoto(PhotoWallBeen(PhotoItemType.ADD, null), 0)
        }

        notifyItemRemoved(index)
        // This rebinds the rows after the removal so their captured positions match the shifted
        // list.
        notifyItemRangeChanged(index, itemCount - index)
    }

    fun getSelectedPhotos(): MutableList<PhotoWallBeen>{

        if(FP.empty(photos)){
            return mutableListOf()
        }

        if(photos.first().type == PhotoItemType.ADD){
            // subList returns a view backed by photos, so later adapter changes show through it.
            return  photos.subList(1, photos.size)
        }else{
            // This is the adapter's own backing list, not a copy.
            return  photos
        }
    }

    override fun getItemCount(): Int = photos.size

    fun getItem(position: Int): PhotoWallBeen {
        return photos[position]
    }

    override fun getItemViewType(position: Int): Int {
        return photos[position].type.ordinal
    }

    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        // Adjacent swaps carry the dragged item to toPosition and keep the others in order; a move
        // from 1 to 3 swaps (1,2), then (2,3).
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(photos, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(photos, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onRowSelected(myViewHolder: PhotoViewHolder) {
    }

    override fun onRowClear(myViewHolder: PhotoViewHolder) {
        listener?.onPhotoMove()
        // A full rebind after the drag refreshes every captured click position.
        notifyDataSetChanged()
    }

    inner class PhotoViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {

        private var rowView: View = rowView

        val photoImage: ImageView = this.rowView.findViewById(R.id.iv_image)
        val deleteButton: ImageView = this.rowView.findViewById(R.id.iv_delete)

    }

    inner class AddViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {

        var rowView: View = rowView
            private set
    }

    /**
     * The position passed to these callbacks is the adapter position when the row was last bound.
     */
    interface OnClickListener {
        fun onAddBtnClick(position: Int)
        fun onPhotoBtnClick(position: Int)
        fun onPhotoMove()
    }
}
