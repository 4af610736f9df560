/*
 * Renders a chat row that offers a horizontal, scrollable list of suggested gifts for the chat
 * partner. bindItem builds a new inner adapter on each bind and gives it the row's user and the
 * message's guide gift list. Tapping a gift cell resolves the full gift through
 * ChatBusinessViewModel and fetches the receiver's profile. It then runs the view model's follow
 * check and hands off to sendGift. sendGift asks the gift UI service to send one gift, posts a
 * gift message on status 0 and reports the result as an event on success or failure.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import axis.ServiceHub
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.glide.glideUtils
import com.dorvarex.girgir.framework.glide.loadRoundedImage
import com.dorvarex.girgir.framework.util.DimensUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.framework.widget.paging.simple.CivilizationHolder
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.ui.chat.ChatBusinessViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.lorranex.turnover.gift.bean.GiftInfo

/**
 * Holder for GIFT_GUIDE chat rows, bound with a MsgWithUser that pairs the message with the user
 * the gifts would go to.
 */
class GiftGuideHolder : CivilizationHolder<MsgWithUser>() {

    override fun getLayoutId() = R.layout.im_row_send_gift_guide

    /**
     * The row type is the enum ordinal, so reordering MsgType changes this value.
     */
    override fun getItemType() = MsgType.GIFT_GUIDE.ordinal

    override fun bindItem(item: ItemHelper, data: MsgWithUser, payloads: List<Any>?) {
        val rvGiftGuide = item.getView(R.id.rv_gift_guide) as RecyclerView
        // A new adapter and layout manager are made on every bind, so no gift list or user carries
        // over when the row is recycled.
        val adapter = SendGiftGuideAdapter(rvGiftGuide.context)
        // The override makes the layout manager always report horizontal scrolling as allowed.
        rvGiftGuide.setLayoutManager(object : LinearLayoutManagerWrapper(rvGiftGuide.context, RecyclerView.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return true
            }
        })
        (((rvGiftGuide.getItemAnimator()) as SimpleItemAnimator)).setSupportsChangeAnimations(false)
        rvGiftGuide.setAdapter(adapter)
        // If the message has no guide info, both the tip text and the gift list are null.
        item.setText(R.id.tv_send_gift_tips, data.msg.getGiftGuideInfo()?.title)
        // Click handlers read this user when tapped, not when bound, so they see whatever was set
        // last.
        adapter.user = data.user
        val list = data.msg.getGiftGuideInfo()?.guideGiftList
        // A null guide list reaches setData as null.
        adapter.setData(list?.toList())
    }

    inner class SendGiftGuideAdapter(val giftContext: Context) : BaseRecycleAdapter<IMGiftInfo>(giftContext) {

        /**
         * Receiver of the gift; a null user or uid 0 makes every tap do nothing.
         */
        var user: User? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.im_row_send_gift_guide_item, parent, false)
            return ViewHolder(view)
        }

        open inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
            private val diamondText: TextView = itemView.findViewById(R.id.tv_diamond)
            private val giftIcon: ImageView = itemView.findViewById(R.id.iv_gift_icon)
            private val sendText: TextView = itemView.findViewById(R.id.tv_send)

            /**
             * The adapter's context must be a FragmentActivity or this cast throws; the view model
             * is activity-scoped and shared with the chat screen.
             */
            private val viewModel = ViewModelProviders.of(context as FragmentActivity).get(ChatBusinessViewModel::class.java)

            override fun initializeData(position: Int) {
                // Null entries in the list leave the cell unbound.
                val imGiftInfo = dataList[position] ?: return

                diamondText.setTypeface(TypefaceCache.loadTypeface("DINCond-Black.otf"))
                diamondText.setText(imGiftInfo.price.toString())
                // The gift icon loads as a rounded 40dp by 40dp image.
                glideUtils.loadRoundedImage(giftIcon, imGiftInfo.icon, DimensUtils.dp2px(40), DimensUtils.dp2px(40))

                ClickUtils.setSingleClickListener(giftIcon) {
                    val uid = this@SendGiftGuideAdapter.user?.uid ?: 0L
                    // Uid 0 stands for no receiver, so the tap stops here.
                    if (uid == 0L) {
                        return@setSingleClickListener
                    }
                    // A gift the view model cannot resolve by propsId is silently skipped, as is a
                    // missing user profile below.
                    val giftInfo = viewModel.getGiftInfo(imGiftInfo.propsId) ?: return@setSingleClickListener
                    val userInfo = ServiceHub.getService(IUserService::class.java)?.getUserInfo(uid, null)
                            ?: return@setSingleClickListener
                    // The gift is sent only from inside this callback, after the follow check.
                    viewModel.checkFollowBeforeAction(itemView.context, true) {
                        sendGift(this@SendGiftGuideAdapter, userInfo, giftInfo, uid, imGiftInfo, position)
                    }
                }

                // The send label runs the same flow as tapping the icon.
                ClickUtils.setSingleClickListener(sendText) {
                    val uid = this@SendGiftGuideAdapter.user?.uid ?: 0L
                    if (uid == 0L) {
                        return@setSingleClickListener
                    }
                    val giftInfo = viewModel.getGiftInfo(imGiftInfo.propsId) ?: return@setSingleClickListener
                    val userInfo = ServiceHub.getService(IUserService::class.java)?.getUserInfo(uid, null)
                            ?: return@setSingleClickListener
                    viewModel.checkFollowBeforeAction(itemView.context, true) {
                        sendGift(this@SendGiftGuideAdapter, userInfo, giftInfo, uid, imGiftInfo, position)
                    }
                }
            }
        }

    }

    /**
     * Sends exactly one gift; the callback's last argument is the status, and 0 means success.
     */
    private fun sendGift(sendGiftGuideAdapter: SendGiftGuideAdapter, receiverInfo: GirgirUser.UserInfo, giftInfo: GiftInfo, uid: Long, imGiftInfo1: IMGiftInfo, position: Int) {
        ServiceHub.getService(IGiftUIService::class.java)?.sendIMGift(
                sendGiftGuideAdapter.giftContext,
                receiverInfo,
                giftInfo,
                1, false, true
        ) { _, _, _, _, status ->
            // status 0: the gift was sent, so a gift message is posted into the chat
            if (status == 0) {
                // The posted entry copies only the guide item's icon, and its award count of 1
                // matches the single gift sent.
                val msg = Msg(uid)
                msg.setGiftInfo(IMGiftInfo().also {
                    it.autoAward = false
                    it.awardNum = 1
                    it.type = 2015
                    it.icon = imGiftInfo1.icon
                })
                IMDataRepository.sendMsg(msg)
            }
            // Sent for every callback. For example, a status of 3 for the cell at position 2 sends
            // "2", then "2", then the price and propsId.
            ServiceHub.getService(IHiido::class.java)?.sendEvent(
                    "20603",
                    "0032",
                    if (status == 0) "1" else "2",
                    position.toString(),
                    imGiftInfo1.price.toString(),
                    giftInfo.propsId.toString()
            )
        }
    }

}
