/*
 * Fills a dynamic's card from a DynamicShowInfo. updateDynamicData sets the author, time, text and
 * up to three thumbnails, then calls updateDynamicPayload, which alone refreshes the like count,
 * comment count and liked state. View references are found once at inflation and every bind
 * rewrites each field, so a reused card keeps nothing from its last dynamic. Missing parts of the
 * info fall back to empty text, a placeholder avatar, hidden sections or zero counts.
 */
package com.dorvarex.girgir.dynamic.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jxinsurance.tcqianshou.R
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DynamicShowInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One dynamic as shown in the feed and on its detail page: the author, the text, the pictures or
 * the video cover, and the like and comment counts (ll_dynamic_preview_like,
 * ll_dynamic_preview_comment, dynamic_preview_strike_up and dynamic_user_avatar are clicked by the
 * page that holds it).
 */
class DynamicItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val avatar: ImageView
    private val nick: TextView
    private val time: TextView
    private val content: TextView
    private val pictures: LinearLayout
    private val likeCount: TextView
    private val likeIcon: ImageView
    private val commentCount: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.dynamic_item_view, this, true)
        avatar = findViewById(R.id.dynamic_user_avatar)
        nick = findViewById(R.id.dynamic_user_nick)
        time = findViewById(R.id.dynamic_time)
        content = findViewById(R.id.dynamic_content)
        pictures = findViewById(R.id.dynamic_pictures)
        likeCount = findViewById(R.id.dynamic_like_count)
        likeIcon = findViewById(R.id.dynamic_preview_like)
        commentCount = findViewById(R.id.dynamic_comment_count)
    }

    fun updateDynamicData(info: DynamicShowInfo) {
        val user = info.userInfo
        nick.text = user?.nickName.orEmpty()
        if (!user?.avatarUrl.isNullOrEmpty()) {
            Glide.with(avatar).load(user?.avatarUrl).placeholder(R.drawable.com_dorvarex_girgir_dynamic_image_empty).into(avatar)
        } else {
            // Clearing cancels any load still going into this view, so an earlier avatar can't
            // land over the placeholder.
            Glide.with(avatar).clear(avatar)
            avatar.setImageResource(R.drawable.com_dorvarex_girgir_dynamic_image_empty)
        }
        val dynamic = info.dynamicInfo
        // ctime goes straight into Date, which takes milliseconds. A zero or missing time shows an
        // empty string.
        time.text = if ((dynamic?.ctime ?: 0L) > 0L) {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(dynamic!!.ctime))
        } else ""
        content.text = dynamic?.content.orEmpty()
        content.visibility = if (content.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Thumbnails are rebuilt from scratch on each bind.
        pictures.removeAllViews()
        // mediaType 4 shows the video's cover as the only thumbnail, and shows none when the cover
        // is null. Any other type shows the pictures.
        val urls = if (dynamic?.mediaType == 4) listOfNotNull(dynamic.videoInfo?.coverUrl) else dynamic?.pic.orEmpty().toList()
        // At most three thumbnails; for example, six pictures show only the first three.
        urls.take(3).forEach { url ->
            val size = resources.displayMetrics.widthPixels / 4
            val image = ImageView(context).apply {
                // Each thumbnail is a square a quarter of the screen wide, with a twelfth of that
                // as its right gap. Example: on a 1080px screen this gives 270px squares and 22px
                // gaps.
                layoutParams = LayoutParams(size, size).also { it.rightMargin = size / 12 }
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = url
            }
            Glide.with(image).load(url).placeholder(R.drawable.com_dorvarex_girgir_dynamic_image_empty).into(image)
            pictures.addView(image)
        }
        pictures.visibility = if (urls.isEmpty()) View.GONE else View.VISIBLE
        updateDynamicPayload(info)
    }

    /** Only the like and comment counts changed. */
    fun updateDynamicPayload(info: DynamicShowInfo) {
        likeCount.text = (info.statisticsInfo?.likeNum ?: 0).toString()
        commentCount.text = (info.statisticsInfo?.commentNum ?: 0).toString()
        // Only likeFlag 1 shows the icon as liked, through its selected state.
        likeIcon.isSelected = info.likeFlag == 1
    }
}
