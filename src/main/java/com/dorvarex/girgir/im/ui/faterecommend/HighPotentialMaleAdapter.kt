/*
 * Binds each high-potential user row: avatar, nickname, city, age badge styled by gender, intimacy
 * value and a single action button. The button's label and colour come from intimacy, then are
 * overridden to a disabled state when the user's uid already appears in the activity-scoped
 * FateRecommendViewModel list. Tapping the button, when BooleanUtil.check() passes, either opens a
 * chat (intimacy above zero) or asks the view model to accost, and reports which path was taken;
 * otherwise it shows an error toast.
 */
package com.dorvarex.girgir.im.ui.faterecommend

import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.bindClickInMillis
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.jxinsurance.tcqianshou.R

import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class HighPotentialMaleAdapter : BaseQuickAdapter<GirgirNotice.HighPotentialItem, BaseViewHolder>(R.layout.list_high_potential_item) {

    override fun convert(holder: BaseViewHolder, item: GirgirNotice.HighPotentialItem?) {
        convertItem(holder, item)
    }

    /**
     * Returns the activity-scoped view model only when the adapter's context is a
     * FragmentActivity, so rows share state with the hosting screen; otherwise null, which
     * silently skips the uid check and the accost call.
     */
    private fun obtainViewModel(): FateRecommendViewModel? {
        mContext?.let { context ->
            if (context is FragmentActivity) {
                return ViewModelProviders.of(context)[FateRecommendViewModel::class.java]
            }
        }
        return null
    }

    protected fun convertItem(holder: BaseViewHolder, item: GirgirNotice.HighPotentialItem?) {
        GlideUtils.loadImage(holder.getView(R.id.cv_avatar), item?.avatar, R.drawable.default_avatar)
        (holder.getView(R.id.tv_nickname) as TextView).text = item?.nickname
        val locationTv = (holder.getView(R.id.tv_location) as TextView)
        locationTv.text =item?.city.toString()

        val ageTv = holder.getView(R.id.tv_age) as TextView
        ageTv.text = item?.age.toString()
        // Only gender 0 gets the boy icon and background; any other value, or a null item, falls
        // to the girl style.
        if (item?.gender==0){
            ageTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_fate_boy,0,0,0)
            ageTv.setBackgroundResource(R.drawable.shape_fate_boy)
        }else{
            ageTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_fate_gril,0,0,0)
            ageTv.setBackgroundResource(R.drawable.shape_fate_gril)
        }

        val valueTv = holder.getView(R.id.tv_intimate_value) as TextView
        val preemptAccostTv = holder.getView(R.id.tv_preemptAccost) as TextView
        // Rows are recycled, so the button is re-enabled here; otherwise a row disabled by the uid
        // check below would stay disabled for a different user.
        preemptAccostTv.isEnabled = true
        val intimacy = item?.intimacy ?: 0L
        valueTv.text = intimacy.toString()
        // For example, intimacy 5 shows the chat label in the pink colour, while 0 (including a
        // null item) shows the accost label in grey.
        if (intimacy > 0L) {
            preemptAccostTv.text = ResourceUtil.getString(R.string.open_preempt_chat)
            valueTv.setTextColor(ResourceUtil.getColor(R.color.color_f0576f))
        } else {
            preemptAccostTv.text = ResourceUtil.getString(R.string.open_preempt_accost)
            valueTv.setTextColor(ResourceUtil.getColor(R.color.color_777777))
        }

        Logger.log("HighPotentialMaleAdapter", (obtainViewModel() == null).toString())
        // Users already in the view model's uid list cannot be accosted again
        val uids = obtainViewModel()?.getUidList()
        // A match overrides the intimacy-based label set above, so this must run after it.
        uids?.let {
            for (u in it) {
                val s= u.toLong()
                if (item?.uid == s) {
                    preemptAccostTv.text = ResourceUtil.getString(R.string.open_preempt_chat_ing)
                    preemptAccostTv.isEnabled = false
                }
            }
        }
        preemptAccostTv bindClickInMillis {
            mContext?.let {
                if (BooleanUtil.check()) {
                    if (intimacy > 0L) {
                        ChatActivity.start(it, item?.uid, ChatFrom.SESSION)
                    } else {
                        obtainViewModel()?.preemptAccost(item?.uid, it)
                    }
                    // The last parameter records the path taken: "2" for opening a chat, "1" for
                    // an accost request.
                    Axis.getService(IHiido::class.java)?.sendEvent("55001", "0002", *arrayOf(item?.uid.toString(), if (intimacy > 0L) "2" else "1"))
                } else {
                    ToastUtil2.show(R.string.http_error_6)
                }
            }
        }
    }
}
