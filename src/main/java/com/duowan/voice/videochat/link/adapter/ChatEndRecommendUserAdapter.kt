/*
 * Binds OneToOneUserInfo items into item_chat_end_recommend_user rows: an avatar loaded at 70dp,
 * the nickname, and a tag label chosen from the user's intimacy value.
 */
package com.duowan.voice.videochat.link.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.duowan.voice.videochat.R
import com.girgir.proto.nano.GirgirLiveplay.OneToOneUserInfo
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.dp

open class ChatEndRecommendUserAdapter :
    BaseQuickAdapter<OneToOneUserInfo, BaseViewHolder>(R.layout.item_chat_end_recommend_user) {
    override fun convert(helper: BaseViewHolder, item: OneToOneUserInfo?) {
        // A null item leaves the recycled row untouched, so it keeps whatever the previous binding
        // showed.
        item?.let {
            helper.getView<ImageView>(R.id.iv_item_avatar)?.let { avatarView ->
                GlideUtilsKt.loadHeadImage(
                    avatarView,
                    it.avatarUrl,
                    70.dp
                )
            }
            helper.getView<TextView>(R.id.tv_nickname)?.text = it.nickName

            helper.getView<TextView>(R.id.tv_tag)?.let { tagTv ->
                if (it.intimacy <= 0L) {
                    tagTv.visibility = View.GONE
                } else {
                    val tag = if (it.intimacy > 15) {
                        AppContextHolder.getString(R.string.video_chat_friend)
                    } else {
                        AppContextHolder.getString(R.string.video_chat_talked)
                    }
                    // Visibility is set explicitly because a recycled row may still be GONE from
                    // an earlier item.
                    tagTv.visibility = View.VISIBLE
                    tagTv.text = tag
                }
            }
        }
    }
}
