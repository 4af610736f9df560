/*
 * Formats the family's rank into the text and shows the view, or hides it when there is no rank.
 */
package com.norvino.zenlara.detail.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.norvino.zenlara.R
import com.norvino.zenlara.util.hide
import com.norvino.zenlara.util.show

/** The family's rank on the group's detail page; hidden while the family has none. */
class GroupDetailRankView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setData(info: FamilySvcAggregation.FamilyBizInfo?) {
        // A null info and a rank of 0 both become 0. Rank 3 shows the rank string filled with 3,
        // while 0 or any lower value hides the view.
        val rank = info?.rank ?: 0
        if (rank > 0) {
            text = context.getString(R.string.groupchat_family_rank, rank)
            show()
        } else {
            hide()
        }
    }
}
