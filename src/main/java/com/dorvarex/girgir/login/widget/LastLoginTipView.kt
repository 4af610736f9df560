/*
 * A FrameLayout that inflates the last-login layout into itself and exposes the circular avatar
 * image from that layout to callers.
 */
package com.dorvarex.girgir.login.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.login.R

class LastLoginTipView @JvmOverloads constructor(
        ctx: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : FrameLayout(ctx, attrs, defStyle) {

    val avatarView: CircleImageView

    init {
        // Passing this as the root attaches the layout as a child and returns this view, so
        // findViewById searches the whole inflated tree.
        avatarView = LayoutInflater.from(ctx)
                .inflate(R.layout.login_layout_last_login, this)
                .findViewById(R.id.av_avatar)
    }
}
