/*
 * Shows a full-size, centre-cropped chat background chosen by priority. setBackgroundPriority
 * accepts a new image only if its priority is at least the current one, and tells the listener
 * which priority is being replaced before it switches. setDefaultBackground clears the image only
 * when the caller owns the current priority, then drops back to -1 so any later request passes.
 * For example, with GUARD (1) shown, a FLIPPED_CHAT (0) request returns false and changes nothing.
 */
package com.dorvarex.girgir.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import app.log.LogFacade
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.im.R

/**
 * 聊天界面背景图
 */
class ChatBackgroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class BackgroundPriority(val type: Int) {
        DEFAULT_PRIORITY(-1),
        FLIPPED_CHAT_PRIORITY(0),
        GUARD_PRIORITY(1),
    }

    fun setPreviousPriorityListener(listener: (Int) -> Unit) {
        previousPriorityListener = listener
    }

    /**
     * Starts at -1, so the first request at any listed priority is accepted.
     */
    private var mCurrentBackgroundType = BackgroundPriority.DEFAULT_PRIORITY.type
    private var mBackgroundImageView: ImageView? = null
    private val TAG = "ChatBackgroundView"

    init {
        mBackgroundImageView = ImageView(context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        addView(mBackgroundImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private var previousPriorityListener: ((Int) -> Unit)? = null

    fun setBackgroundPriority(bgkUrl: String? = null, resourceId: Int = 0, priorityType: Int = BackgroundPriority.DEFAULT_PRIORITY.type): Boolean {
        LogFacade.info(TAG, "setBackgroundPriority bgkUrl $bgkUrl resourceId $resourceId priorityType $priorityType mCurrentBackgroundType $mCurrentBackgroundType")
        // Equal priorities also pass, so a layer can replace its own image.
        if (priorityType >= mCurrentBackgroundType) {
            // The listener gets the old type before the update, even when it equals the new one.
            previousPriorityListener?.invoke(mCurrentBackgroundType)

            mCurrentBackgroundType = priorityType
            // A resource id of zero or below falls through to loading the url, which may be null.
            if (resourceId > 0) {
                GlideUtilsKt.loadResource(mBackgroundImageView, resourceId)
            } else {
                GlideUtilsKt.loadImage(mBackgroundImageView, bgkUrl)
            }
            return true
        }
        return false
    }

    fun setDefaultBackground(priorityType: Int) {
        LogFacade.info(TAG, "setDefaultBackground priorityType $priorityType mCurrentBackgroundType $mCurrentBackgroundType")
        // A mismatched priority is ignored, so a lower layer cannot wipe out a higher layer's
        // background.
        if (mCurrentBackgroundType == priorityType) {
            mBackgroundImageView?.setImageDrawable(null)
            // With the drawable removed, only this grey background colour remains visible.
            mBackgroundImageView?.setBackgroundColor(AppContextHolder.getColor(R.color.bg_26_f1f1f1))
            mCurrentBackgroundType = BackgroundPriority.DEFAULT_PRIORITY.type
        }
    }
}
