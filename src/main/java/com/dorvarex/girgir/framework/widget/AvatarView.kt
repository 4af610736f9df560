package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.dorvarex.girgir.framework.R
import com.dorvarex.girgir.framework.widget.image.CircleImageView

/**
 * A user's avatar: the picture in a circle, the avatar frame over it, a small medal at the
 * bottom end, and a label while the picture is not approved.
 */
class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val avatar = CircleImageView(context)
    private val frame = ImageView(context)
    private val medal = ImageView(context)
    private val checkLabel = TextView(context)
    private var avatarSize = AvatarSize.NORMAL

    init {
        clipChildren = false
        addView(avatar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        val medalSize = (16 * resources.displayMetrics.density).toInt()
        addView(medal, LayoutParams(medalSize, medalSize, Gravity.BOTTOM or Gravity.END))
        checkLabel.apply {
            setText(R.string.avatar_checking)
            setTextColor(resources.getColor(R.color.avatar_check_label_text))
            setBackgroundResource(R.color.avatar_check_label_bg)
            textSize = 10f
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        addView(checkLabel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        frame.visibility = View.GONE
        medal.visibility = View.GONE
        avatar.setImageResource(R.drawable.avatar_placeholder)
    }

    fun updateAvatarUrl(url: String?) {
        if (url.isNullOrEmpty()) {
            Glide.with(this).clear(avatar)
            avatar.setImageResource(R.drawable.avatar_placeholder)
            return
        }
        Glide.with(this).load(url).placeholder(R.drawable.avatar_placeholder)
            .error(R.drawable.avatar_placeholder).into(avatar)
    }

    /** The picture and the frame; with a frame, the picture shrinks to leave the frame [size]'s room. */
    @JvmOverloads
    fun updateAvatarAndFrameUrl(url: String?, frameUrl: String?, size: AvatarSize = AvatarSize.NORMAL) {
        avatarSize = size
        updateAvatarUrl(url)
        updateAvatarFrameUrl(frameUrl, 0)
    }

    /** Shows the frame at [frameUrl], or none for an empty one. [loops] is how often an animated frame plays (0: always). */
    fun updateAvatarFrameUrl(frameUrl: String?, loops: Int) {
        if (frameUrl.isNullOrEmpty()) {
            frame.visibility = View.GONE
            avatar.scaleX = 1f
            avatar.scaleY = 1f
            return
        }
        frame.visibility = View.VISIBLE
        avatar.scaleX = 1f / avatarSize.frameScale
        avatar.scaleY = 1f / avatarSize.frameScale
        Glide.with(this).load(frameUrl).optionalFitCenter().into(object : DrawableImageViewTarget(frame) {
            override fun setResource(resource: Drawable?) {
                (resource as? GifDrawable)?.setLoopCount(if (loops > 0) loops else GifDrawable.LOOP_FOREVER)
                super.setResource(resource)
            }
        })
    }

    fun updateAvatarBorderColor(color: Int) = avatar.setBorderColor(color)

    fun updateAvatarSize(width: Int, height: Int) {
        val lp = layoutParams ?: return
        lp.width = width
        lp.height = height
        layoutParams = lp
    }

    /** The label shows while the picture is not [passed], or while it is [underReview]. */
    @JvmOverloads
    fun updateHeaderCheckState(passed: Boolean, underReview: Boolean = false) {
        checkLabel.visibility = if (!passed || underReview) View.VISIBLE else View.GONE
    }

    /** Shows the stand-in picture in place of one that was not approved. */
    fun setCheckUnPassReplaceIcon() {
        avatar.setImageResource(R.drawable.avatar_placeholder)
    }

    fun getMedalView(): ImageView = medal

    fun updateMedalSize(width: Int, height: Int) {
        medal.layoutParams = medal.layoutParams?.apply {
            this.width = width
            this.height = height
        }
    }

    fun updateMedalResId(resId: Int) {
        medal.setImageResource(resId)
        medal.visibility = if (resId != 0) View.VISIBLE else View.GONE
    }
}
