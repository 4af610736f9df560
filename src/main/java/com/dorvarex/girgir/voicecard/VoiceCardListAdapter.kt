/*
 * Binds VoiceCardGuide items into voice card list rows. Every row gets the same height, and the
 * title gets a leading icon chosen by the adapter's type. Set type before items are bound, since
 * rows bound earlier keep their old icon until rebound.
 */
package com.dorvarex.girgir.voicecard

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.personal.R

class VoiceCardListAdapter : BaseQuickAdapter<GirgirUser.VoiceCardGuide, BaseViewHolder>(R.layout.voice_card_item) {

    companion object {
        private const val TYPE_SING = 1
        private const val TYPE_SAY = 2
    }

    /**
     * Only TYPE_SING and TYPE_SAY add an icon. With any other value, the title keeps whatever
     * compound drawable it already had.
     */
    var type = TYPE_SING

    /**
     * Half the screen height, capped at 319dp and computed once per adapter. For example, a 1600px
     * screen gives 800px, and at 3x density the cap is about 957px, so 800 is used.
     */
    val itemHeight = (ScreenUtils.getHeight() * 0.5f).toInt().coerceAtMost(ScreenUtils.dip2px(319))

    override fun convert(helper: BaseViewHolder, item: GirgirUser.VoiceCardGuide?) {
        item ?: return
        (helper.itemView.layoutParams as ViewGroup.LayoutParams).apply {
            height = itemHeight
            helper.itemView.layoutParams = this
        }
        val contentTv = helper.getView<TextView>(R.id.voice_card_item_content)
        val titleTv = helper.getView<TextView>(R.id.voice_card_item_title)
        titleTv?.text = item.title

        when(type) {
            TYPE_SING -> {
                val ivSing = ResourceUtils.getDrawable(R.drawable.ic_voice_card_title_sing)
                // The bounds make the icon 12dp square and shift it 5dp left, so it sits closer to
                // the title text.
                val left = ScreenUtils.dip2px(5)
                ivSing!!.setBounds(-left, 0, ScreenUtils.dpToPx(12f) - left, ScreenUtils.dpToPx(12f))
                titleTv?.setCompoundDrawables(ivSing, null, null, null)
            }

            TYPE_SAY -> {
                val ivSay = ResourceUtils.getDrawable(R.drawable.ic_voice_card_say)
                val left = ScreenUtils.dip2px(5)
                ivSay!!.setBounds(-left, 0, ScreenUtils.dpToPx(12f) - left, ScreenUtils.dpToPx(12f))
                titleTv?.setCompoundDrawables(ivSay, null, null, null)
            }
        }

        contentTv?.text = item.content
    }
}
