/*
 * Shows mic-seat users as avatar rows carrying a seat number or a host tag, highlights one
 * selected row and can add a follow button per user. Selection lives in selectedPosition. A click,
 * unless locked, reports the position and user to userClickListener, stores the new position and
 * rebinds every row so the old highlight clears. Each view holder keeps a remover for the
 * follow-status observer it registered, so a rebind detaches the old observer before observing the
 * newly bound user.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import auth.IdGenerator
import axis.ServiceHub
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.revenue.R
import tv.athena.util.AppContextHolder
import tv.athena.util.common.SizeUtils

class MicUsersAdapter(
    context: Context?,
    val showHost: Boolean = false,
    val showSort: Boolean = true,
    val showFollow: Boolean = false,
    val hostTagText: String = ""
) :
    BaseRecycleAdapter<GirgirUser.UserInfo>(context) {

    companion object

    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted before any
     * click, and it is not checked against the data size.
     */
    var selectedPosition = 0
    /**
     * Called with the clicked position and user before selectedPosition is updated, so the
     * listener can still read the old value.
     */
    var userClickListener: ((Int, GirgirUser.UserInfo) -> Unit)? = null
    /**
     * 锁定模式，不可点击
     */
    var locked = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Inflated without a parent, so the layout root's XML params are dropped; initializeData
        // sets them explicitly.
        return MicUsersViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_mic_users, null))
    }

    inner class MicUsersViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val avatarView: CircleImageView? = itemView.findViewById(R.id.av_avatar)
        val sortView: TextView? = itemView.findViewById(R.id.tv_mic_sort)
        val hostView: TextView? = itemView.findViewById(R.id.tv_mic_host)
        val followView: ImageView? = itemView.findViewById(R.id.iv_mic_follow)
        /**
         * Detaches the observer this holder last registered; null when none has been registered
         * yet.
         */
        private var followObserverRemover: (() -> Unit)? = null
        override fun initializeData(position: Int) {
            // Rows wrap their width and get a fixed 43dp height converted to pixels.
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(43f))
            val user = data[position]
            GlideUtilsKt.loadHeadImage(avatarView, user.avatarUrl)
            if (showHost) {
                // With showHost, row 0 is treated as the host and shows the tag instead of a
                // number; other rows show position+1, e.g. position 2 shows "3".
                if (position == 0) {
                    sortView?.visibility = View.GONE
                    hostView?.visibility = View.VISIBLE
                    // An empty hostTagText falls back to the default host string resource.
                    hostView?.text = if (TextUtils.isEmpty(hostTagText)){
                        AppContextHolder.getAppContext().getString(R.string.roomlist_hosticon)
                    } else{
                        hostTagText
                    }
                } else {
                    sortView?.visibility = if (showSort) View.VISIBLE else View.GONE
                    sortView?.text = "${position+1}"
                    hostView?.visibility = View.GONE
                }
            } else {
                sortView?.visibility = if (showSort) View.VISIBLE else View.GONE
                sortView?.text = "${position+1}"
                hostView?.visibility = View.GONE
            }
            //选中一个
            if (position == selectedPosition || locked) {
                avatarView?.setBorderColor(Color.parseColor("#FF7333"))
                sortView?.background = ContextCompat.getDrawable(context, R.drawable.bg_mic_sort_select)
                sortView?.setTextColor(Color.parseColor("#FFFFFF"))
                hostView?.background = ContextCompat.getDrawable(context, R.drawable.bg_mic_host_select)
                hostView?.setTextColor(Color.parseColor("#FFFFFF"))
            } else {
                avatarView?.setBorderColor(Color.parseColor("#00000000"))
                sortView?.background = ContextCompat.getDrawable(context, R.drawable.bg_mic_sort_normal)
                sortView?.setTextColor(Color.parseColor("#1D1D1D"))
                hostView?.background = ContextCompat.getDrawable(context, R.drawable.bg_mic_host_normal)
                hostView?.setTextColor(Color.parseColor("#1D1D1D"))
            }
            if (showFollow) {
                initFollowState(position)
            } else {
                followView?.visibility = View.GONE
            }
            // The lambda captures the position and user from this bind; the full rebind after each
            // click refreshes both.
            ClickUtils.setClickListener(itemView) {
                if (!locked) {
                    userClickListener?.invoke(position, user)
                    selectedPosition = position
                    // Rebinding everything is what moves the highlight, because each row
                    // recomputes its colours from selectedPosition.
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Observes the follow status of the user at this position and wires the follow button; the
         * second argument passed to getFollowStatusData and setFollow is always true.
         */
        fun initFollowState(position: Int) {
            val followService = ServiceHub.getService(IFollowService::class.java)
            val uid = data[position].uid
            followView?.apply {
                // Without detaching first, a recycled holder would keep reacting to the previous
                // user's status and could toggle the wrong button.
                followObserverRemover?.invoke()
                followObserverRemover = null
                val statusData = followService?.getFollowStatusData(uid, true)
                // A null status is skipped, leaving the button's visibility as last set.
                val statusObserver = Observer<Boolean?> { isFollow ->
                    isFollow?.also { follow ->
                        // Debug message; it is built but not emitted.
                        "Query ${IdGenerator.next()} and ${data[position].uid}. is follow = $follow."
                        // An already-followed user gets no button and no click handler; otherwise
                        // the button is shown.
                        if (follow){
                            visibility = View.GONE
                            setOnClickListener(null)
                        } else{
                            visibility = View.VISIBLE
                        }
                    }
                }
                // The context must be a LifecycleOwner, or this cast throws ClassCastException;
                // the observation lasts for that owner's lifecycle.
                statusData?.observe(context as LifecycleOwner, statusObserver)
                // Captures this bind's LiveData and observer, so the next initFollowState call
                // removes exactly this pair.
                followObserverRemover = { statusData?.removeObserver(statusObserver) }

                // A tap reports an event through IHiido, then asks the follow service to follow
                // the uid captured at bind time.
                ClickUtils.setClickListener(this, {
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("20701", "0015")
                    followService?.setFollow(uid, true, object : IDataCallback<Any?> {
                        override fun onDataLoaded(data: Any?) {
                            // The callback data must be a Boolean, or the cast throws. Whatever
                            // its value, show() reports success, on the main thread.
                            post { show((data as Boolean)) }
                        }

                        // On failure only a toast appears; the button stays visible and tappable
                        // so the user can retry.
                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            ToastUtils.showToastRes(R.string.follow_failed)
                        }

                        fun show(isSuccess: Boolean) {
                            ToastUtils.showToastRes(R.string.room_followsuc)
                            setOnClickListener(null)
                            // INVISIBLE keeps the button's space, unlike the GONE the status
                            // observer uses, so the row does not shift right after a tap.
                            visibility = View.INVISIBLE
                        }
                    })
                })
            }
        }

    }
}
