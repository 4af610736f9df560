/*
 * Binds recommended users to rows of a list that has a single row layout. Each row shows an
 * avatar, a nickname, an info line built from several parts, and a greeting icon. convert does the
 * full binding. convertPayloads redraws only the greeting icon, so a payload update after
 * sayHiDone changes leaves the rest of the row untouched.
 */
package com.dorvarex.girgir.home.exclusiverecommend

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.home.R
import tv.athena.util.AppContextHolder

/**
 * Passing null starts the adapter with no data; rows appear only after the caller supplies
 * entities.
 */
class ExclusiveRecommendAdapter : BaseMultiItemQuickAdapter<ExclusiveRecommendEntity, BaseViewHolder>(null) {

    init {
        // Type 0 matches the value ExclusiveRecommendEntity.getItemType returns, so every entity
        // uses this layout.
        addItemType(0, R.layout.home_exs_recommend_item)
    }

    public override fun convert(helper: BaseViewHolder, entity: ExclusiveRecommendEntity?) {
        val info = entity?.info
        if (info != null) {
            val iv = helper.getView<ImageView>(R.id.cv_avatar)
            GlideUtilsKt.loadHeadImage(iv, info.avatarUrl)
            helper.setText(R.id.tv_nickname, info.nickName)
            // Builds a line such as "25岁 | IP：city | 家乡：town"; the city and hometown parts are
            // left out when empty, leaving just the age.
            val sb = StringBuilder()
            sb.append("${info.age}岁")
            if (!TextUtils.isEmpty(info.city))
                sb.append(" | IP：${info.city}")
            if (!TextUtils.isEmpty(info.homeTown)) {
                // A hometown longer than 8 characters keeps its first 8 and gets "..." appended,
                // so a 10-character name shows 8 characters plus "...".
                val homeTown = if (info.homeTown.length > 8) {
                    info.homeTown.take(8) + "..."
                } else {
                    info.homeTown
                }
                sb.append(" | 家乡：$homeTown")
            }
            // The user level is added only in debuggable builds.
            if (AppContextHolder.isDebuggable) {
                sb.append(" | 等级：${info.userLevel}")
            }
            helper.setText(R.id.tv_exs_recommend_info, sb.toString())
        }
        // This sits outside the info check, so a null entity still resets the icon to the not-done
        // image.
        helper.setImageResource(
            R.id.tv_exs_recommend_hi,
            if (entity?.sayHiDone == true) R.drawable.ico_exs_recommend_hi_done else R.drawable.ico_exs_recommend_hi)
    }

    /**
     * Payload contents are ignored; any partial refresh just redraws the greeting icon from
     * sayHiDone.
     */
    public override fun convertPayloads(helper: BaseViewHolder, entity: ExclusiveRecommendEntity?, payloads: MutableList<Any>) {
        helper.setImageResource(
            R.id.tv_exs_recommend_hi,
            if (entity?.sayHiDone == true) R.drawable.ico_exs_recommend_hi_done else R.drawable.ico_exs_recommend_hi)
    }
}
