/*
 * Backs a RecyclerView photo wall of photo items plus a trailing add slot, with support for
 * drag-to-reorder. The adapter keeps the list it is given and edits it in place. Each item's view
 * type is the ordinal of its PhotoItemType. addPhoto caps the list at nine entries. When
 * removePhoto leaves eight entries and the last one is not an add slot, it appends an add slot. A
 * drag moves an item by swapping neighbours step by step, and the end of a drag notifies the
 * listener through onPhotoMove.
 */
package com.dorvarex.girgir.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.glide.GlideUtilsKt.loadImage
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.widget.onSingleClick
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.profile.been.PhotoItemType
import com.dorvarex.girgir.profile.been.PhotoWallBeen
import com.dorvarex.girgir.profile.widget.ItemMoveCallback
import java.util.Collections

/**
 * 形象墙
 */
class PhotoWallAdapter(photoBeen: ArrayList<PhotoWallBeen>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemMoveCallback.ItemTouchHelperContract {

    /**
     * Holds the thumbnail and the under-review label for a PHOTO item, and getRowView exposes the
     * whole row for click handling.
     */
    inner class PhotoViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {
        private var rowView: View = rowView

        val image: ImageView = rowView.findViewById(R.id.iv_image)

        //审核中提示
        val reviewingTip: TextView = rowView.findViewById(R.id.tv_reviewing_tip)
        fun getRowView(): View = rowView
    }

    inner class AddViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {
        private var rowView: View = rowView
        fun getRowView(): View = rowView
    }


    companion object {
        /**
         * The thumbnail width and height in dp, which BooleanUtils.dpToPx converts to pixels
         * before loading.
         */
        const val IMAGE_SIZE = 54
    }

    /**
     * This is the caller's list itself, so every change made here also changes the caller's list.
     */
    private val photoBeen: ArrayList<PhotoWallBeen>
    /**
     * - 审核中照片
     */
    private val reviewingUrls = mutableListOf<String>()

    /**
     * Receives add, photo and move events, and while it is null those events are ignored.
     */
    var onClickListener: OnClickListener? = null

    init {
        this.photoBeen = photoBeen
    }

    override fun getItemViewType(position: Int): Int {
        // Because the enum ordinal is the view type, creation and binding depend on the order of
        // the PhotoItemType constants.
        return photoBeen[position].type.ordinal
    }

    override fun getItemCount(): Int {
        return photoBeen.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == PhotoItemType.ADD.ordinal) {
            val addView = LayoutInflater.from(parent.context).inflate(R.layout.profile_item_photo_add, parent, false)
            return AddViewHolder(addView)
        } else if (viewType == PhotoItemType.PHOTO.ordinal) {
            val photoView = LayoutInflater.from(parent.context).inflate(R.layout.profile_item_photo_wall, parent, false)
            return PhotoViewHolder(photoView)
        } else {
            // Any other type reuses the add layout, but onBindViewHolder attaches no click to it,
            // because its itemViewType is neither ADD nor PHOTO.
            val placeView = LayoutInflater.from(parent.context).inflate(R.layout.profile_item_photo_add, parent, false)
            return AddViewHolder(placeView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == PhotoItemType.ADD.ordinal) {
            // 添加按钮响应
            (holder as AddViewHolder).getRowView().onSingleClick {
                // The position is captured when the row is bound, so the listener receives the
                // position from the most recent bind.
                onClickListener?.onAddBtnClick(position)
            }
        } else if (holder.itemViewType == PhotoItemType.PHOTO.ordinal) {
            holder as PhotoViewHolder
            //图片
            loadImage(holder.image,
                getPhotoAt(position)?.data?.thumbnailUrl,
                BooleanUtils.dpToPx(IMAGE_SIZE),
                BooleanUtils.dpToPx(IMAGE_SIZE),
            )

            //审核中标记
            val url = getPhotoAt(position)?.data?.standardUrl ?: ""
            // The label shows only when the standard URL is non-empty and appears in
            // reviewingUrls, and thumbnailUrl is not checked.
            holder.reviewingTip.isVisible = url.isNotEmpty() && reviewingUrls.contains(url)

            //点击事件标记
            holder.getRowView().onSingleClick {
                onClickListener?.onPhotoBtnClick(position)
            }
        }
    }

    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        // Moving from 1 to 3 swaps indices (1,2) and then (2,3), which carries the item to index 3
        // and shifts the items in between up by one. The other branch swaps downward.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(photoBeen, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(photoBeen, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onRowSelected(myViewHolder: PhotoViewHolder) {

    }

    override fun onRowClear(myViewHolder: PhotoViewHolder) {
        onClickListener?.onPhotoMove()
        // A full rebind after the drag ends refreshes the positions captured by every row's click
        // handler.
        notifyDataSetChanged()
    }

    fun removePhoto(position: Int) {
        // Positions at or past the end are ignored.
        if (position >= photoBeen.size) { return }
        photoBeen.removeAt(position)
        // Removing one item from a wall of nine leaves eight, and if the last entry is not already
        // an add slot, one is appended at index 8.
        if (photoBeen.size == 8) {
            val type = getPhotoAt(itemCount - 1)?.type
            if (type != PhotoItemType.ADD) {
                addPhoto(PhotoWallBeen(PhotoItemType.ADD, null), 8)
            }
        }
        notifyItemRemoved(position)
        // Rebinds every item from the removed position to the end so their click handlers capture
        // the shifted positions.
        notifyItemRangeChanged(position, itemCount - position)
    }

    fun addPhoto(been: PhotoWallBeen, position: Int) {
        photoBeen.add(position, been)
        // An insert into nine items gives ten, so the last entry is dropped. For example, adding a
        // photo before the add slot when eight photos are shown pushes the add slot out.
        if (photoBeen.size == 10) {
            photoBeen.removeAt(photoBeen.size - 1)
            notifyItemRemoved(9)
            notifyItemRangeChanged(9, 1)
        }
        notifyItemInserted(position)
        // Rebinds from the insertion point onward so the following rows capture their new
        // positions.
        notifyItemRangeChanged(position, itemCount - position)
    }

    fun getPhotos(): List<PhotoWallBeen>{
        if(photoBeen.isEmpty()){
            return ArrayList()
        }
        // A trailing add slot is excluded, and subList returns a view over the backing list rather
        // than a separate list.
        return if(photoBeen.last().type == PhotoItemType.ADD){
            photoBeen.subList(0, photoBeen.size-1)
        }else{
            photoBeen
        }
    }

    fun getPhotoAt(position: Int): PhotoWallBeen? {
        // Returns null instead of throwing for positions at or beyond the end.
        if (position < photoBeen.size) {
            return photoBeen[position]
        }
        return null
    }

    fun replacePhoto(been: PhotoWallBeen, position: Int) {
        // Positions outside the list are ignored, and only the replaced item is rebound.
        if (position >= 0 && position < photoBeen.size) {
            photoBeen[position] = been
            notifyItemChanged(position)
        }
    }

    /**
     * 更新[reviewingUrls]
     */
    fun setReviewingUrls(list: List<String>) {
        // Replaces the whole set and rebinds every row, since the under-review label of any photo
        // may change.
        reviewingUrls.clear()
        reviewingUrls.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The host implements this to react to taps on the add slot or on a photo, which receive the
     * bound position, and to the end of a drag.
     */
    interface OnClickListener {
        fun onPhotoMove()
        fun onAddBtnClick(position: Int)
        fun onPhotoBtnClick(position: Int)
    }
}
