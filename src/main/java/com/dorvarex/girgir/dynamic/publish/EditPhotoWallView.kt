/*
 * Shows the dynamic's chosen media in a three-column grid. It holds either up to nine pictures,
 * followed by an add slot while there is room, or a single video with no add slot. Picker results
 * go through addImages, which switches mode: a video in the result replaces all pictures, and
 * pictures clear the video. A long press removes an item. Every change redraws the whole grid and
 * calls upDataPublishStatus so the host can refresh its publish state. The adapter derives its
 * rows from type, images and videoBean on each bind.
 */
package com.dorvarex.girgir.dynamic.publish

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jxinsurance.tcqianshou.R
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.custom.CallBackRepository
import com.yy.imagepicker.image.custom.ImagePickerUtil

/**
 * The publish screen's photo wall: the pictures (up to [MAX_COUNT]) or the one video picked for a
 * dynamic, and a slot that opens the picker. Each change is told to [mCallback].
 */
class EditPhotoWallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    companion object {
        /**
         * Once nine pictures are on the wall, the add slot disappears.
         */
        const val MAX_COUNT = 9
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }

    interface PhotoWallCallback {
        fun finishAct()
        fun upDataPublishStatus()
    }

    var mCallback: PhotoWallCallback? = null

    /** 1: pictures, 2: a video. */
    var type: Int = TYPE_IMAGE
        private set

    private val images = ArrayList<ImageItem>()

    var videoBean: ImageItem? = null
        private set

    init {
        layoutManager = GridLayoutManager(context, 3)
        adapter = WallAdapter()
    }

    /**
     * Returns a copy, so changes by the caller don't reach the wall's own list.
     */
    fun getImageBeam(): ArrayList<ImageItem> = ArrayList(images)

    fun hasPic(): Boolean = images.isNotEmpty() || videoBean != null

    /** Adds what the picker returned: a video replaces everything, pictures are appended. */
    fun addImages(items: List<ImageItem>) {
        // Only the first video in the result is kept. A null mimeType counts as a picture.
        val video = items.firstOrNull { it.mimeType?.startsWith("video") == true }
        if (video != null) {
            type = TYPE_VIDEO
            videoBean = video
            images.clear()
        } else {
            type = TYPE_IMAGE
            videoBean = null
            // Pictures already on the wall (same path) are skipped, and appending stops at nine.
            // Example: 7 on the wall plus 4 new distinct ones adds only 2.
            items.forEach { if (images.size < MAX_COUNT && images.none { old -> old.path == it.path }) images.add(it) }
        }
        adapter?.notifyDataSetChanged()
        mCallback?.upDataPublishStatus()
    }

    private fun remove(position: Int) {
        // In video mode the position is ignored and the one video is cleared.
        if (type == TYPE_VIDEO) videoBean = null else images.removeAt(position)
        adapter?.notifyDataSetChanged()
        mCallback?.upDataPublishStatus()
    }

    private fun pick() {
        // The picker needs an Activity, so with any other context the tap does nothing.
        val activity = context as? Activity ?: return
        // The current pictures are passed as already selected. A null or empty result leaves the
        // wall unchanged.
        ImagePickerUtil.pickPhoto(activity, ArrayList(images), object : CallBackRepository.IImagePickerCallback {
            override fun callback(imageList: ArrayList<ImageItem>?) {
                if (!imageList.isNullOrEmpty()) addImages(imageList)
            }
        })
    }

    private inner class WallAdapter : Adapter<ViewHolder>() {

        private fun shown(): List<ImageItem> = if (type == TYPE_VIDEO) listOfNotNull(videoBean) else images

        private fun hasAddSlot() = type == TYPE_IMAGE && images.size < MAX_COUNT

        /**
         * Examples: 4 pictures give 5 cells (4 plus the add slot), 9 pictures give 9, and a video
         * gives 1.
         */
        override fun getItemCount(): Int = shown().size + if (hasAddSlot()) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each cell is a square a quarter of the screen wide, so three fit in a row with room
            // to spare.
            val size = parent.resources.displayMetrics.widthPixels / 4
            val view = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val view = holder.itemView as ImageView
            // A position past the shown items is the add slot. Listeners are reset on every bind
            // because a holder can be recycled between the slot and a media cell.
            val item = shown().getOrNull(position)
            if (item == null) {
                view.setImageResource(R.drawable.dynamic_ic_dynamic_publish_entrance)
                view.setOnClickListener { pick() }
                view.setOnLongClickListener(null)
            } else {
                Glide.with(view).load(item.path).placeholder(R.drawable.com_dorvarex_girgir_dynamic_image_empty).into(view)
                view.setOnClickListener(null)
                view.setOnLongClickListener {
                    // adapterPosition is read at press time, since earlier removals can shift the
                    // row away from its bound position.
                    remove(holder.adapterPosition)
                    true
                }
            }
        }
    }
}
