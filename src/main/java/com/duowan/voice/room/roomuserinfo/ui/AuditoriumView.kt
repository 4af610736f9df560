/*
 * Shows a horizontal strip of audience avatars from a list of user infos. The constructor reads
 * avatarSize and auditoriumType from XML attributes. It then inflates the layout and attaches an
 * AuditoriumAdapter with a horizontal LinearLayoutManager and faded edges. updateData hands a new
 * list to the adapter, each bound row sizes its AvatarView from avatarSize, and taps are forwarded
 * to onClickAvatarListener.
 */
package com.duowan.voice.room.roomuserinfo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import log.MLog
import app.url.ChannelType2
import auth.IdGenerator
import com.duowan.voice.videochat.R
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.profile.api.IUserService
import tv.athena.util.common.SizeUtils

class AuditoriumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val TAG = AuditoriumView::class.java.name

    var avatarSize=0
    var avatarMargin=0
    var auditoriumType=0

    var auditoriumAdapter:AuditoriumAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_auditorium,this)
        val rebateBtnTypedArray = context.obtainStyledAttributes(attrs, R.styleable.AuditoriumView,defStyleAttr,0)
        // Falls back to 32 pixels, not dp, when the attribute is absent.
        avatarSize=rebateBtnTypedArray.getDimensionPixelSize(R.styleable.AuditoriumView_avatarSize,32)
        avatarMargin=rebateBtnTypedArray.getDimensionPixelSize(R.styleable.AuditoriumView_avatarMargin,0)
        auditoriumType=rebateBtnTypedArray.getInt(R.styleable.AuditoriumView_auditoriumType,0)
        // Called after the last read, since the typed array can't be used once it is recycled.
        rebateBtnTypedArray.recycle()
        auditoriumAdapter=AuditoriumAdapter(context)
        val recyclerView:androidx.recyclerview.widget.RecyclerView=findViewById(R.id.rv_auditorium)
        recyclerView.adapter=auditoriumAdapter

        recyclerView.isHorizontalFadingEdgeEnabled = true
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            context,
            androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false
        )
        recyclerView.setFadingEdgeLength(recyclerView.resources.getDimensionPixelSize(R.dimen.room_audience_fading_edge))

    }


    fun updateData(list: List<GirgirUser.UserInfo>?) {
        auditoriumAdapter.setData(list)
    }

    interface OnClickAvatarListener {
        fun clickAvatar(userInfo:GirgirUser.UserInfo)
    }

    var onClickAvatarListener:OnClickAvatarListener?=null

    /**
     * Inner class so its holders can read avatarSize, auditoriumType and onClickAvatarListener
     * from the enclosing view.
     */
    inner class AuditoriumAdapter(context: Context) : BaseRecycleAdapter<GirgirUser.UserInfo>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return ViewHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_auditorium,
                    parent,
                    false
                )
            )
        }


        open inner class  ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            @JvmField
            val avatarView: AvatarView = itemView!!.findViewById(R.id.iv_avatar)

            override fun bind(position: Int) {
                val items = mDataList.get(position)
                MLog.info(TAG,"initializeData$items")
                items.apply {
                    // The cast throws if the avatar's layout params are of another type.
                    val lp=avatarView.layoutParams as RecyclerView.LayoutParams
                    lp.width=avatarSize
                    lp.height=avatarSize
                    lp.marginStart=1
                    // Lifts the middle avatar by 6dp only when there are exactly three users and
                    // the type is 1. For example, with positions 0, 1 and 2 and type 1, only index
                    // 1 is raised.
                    if (position==1&&mDataList.size==3&&auditoriumType==1){
                        avatarView.elevation= (SizeUtils.dp2px(6f)).toFloat()
                    }
                    avatarView.layoutParams=lp

                    avatarView.updateAvatarSize(avatarSize,avatarSize)
                    // Passes an empty frame URL when the user has no frames, and otherwise the
                    // first frame's URL.
                    avatarView.updateAvatarAndFrameUrl(this.avatarUrl,if (avatarFrames.isNullOrEmpty()) "" else avatarFrames?.get(0)?.frameUrl)

                    // Only the current user's avatar gets a check state, and it is taken from the
                    // profile service rather than from the row's data.
                    if (auth.IdGenerator.currentUid()==uid){
                        // Elvis binds tighter than ==, so this compares avatarStatus, or the first
                        // type when it is null, against the first type; a missing status therefore
                        // yields true.
                        avatarView.updateHeaderCheckState(ServiceHub.AxisServices.get(IUserService::class.java)?.getCurrentUserInfo()?.avatarStatus?:ChannelType2.getFirstType()==ChannelType2.getFirstType())
                    }

                    // The listener is read at click time, so a listener set after binding still
                    // receives the tap.
                    avatarView.setOnClickListener {
                        onClickAvatarListener?.clickAvatar(this)
                    }

                }
            }

        }
    }




}
