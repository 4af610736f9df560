/*
 * Binds each string item as an image URL into the iv_privilege view, one image per row, passing
 * the URL to loadImage unchanged.
 */
package com.dorvarex.girgir.im.ui.guard.record.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.glide.loadImage
import com.dorvarex.girgir.im.R

class GuardMsgPrivilegeAdapter:BaseQuickAdapter<String,BaseViewHolder>(R.layout.guard_msg_privilege_layou) {

    override fun convert(helper: BaseViewHolder, imgUrl: String?) {
        loadImage(helper.getView<ImageView>(R.id.iv_privilege), imgUrl)
    }

}
