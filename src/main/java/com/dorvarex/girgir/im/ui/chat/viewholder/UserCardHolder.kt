/*
 * Binds a user card message row from the attached user: a VIP badge, an age and hometown line,
 * new-user and partner badges, a photo strip of at most three pictures, and a nickname. Badge
 * widths in dp are gathered in local values, and the photo frame width follows the photo count.
 * The nickname max width is computed last from all of them. When the user has no photos, an SVGA
 * animation is shown instead; tapping it starts a one-to-one video chat and sends a report event.
 * Nothing is bound when data.user is null.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import axis.AxisService
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.VideoChatFrom
import com.dorvarex.girgir.commonresource.widget.RecyclerViewSvgaImageView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.PartnerConfig
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.framework.util.dp
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.image.RoundCornerImageView
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.framework.widget.paging.simple.CivilizationHolder
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.webview.api.IWebViewService
import com.opensource.svgaplayer.SVGAVideoEntity
import log.LogUtil

class UserCardHolder:
    CivilizationHolder<MsgWithUser>() {

    override fun bindItem(item: ItemHelper, data: MsgWithUser, list: List<Any>?) {

        data.user?.run {
            // imDp starts at the badge width and drops to 0 only when the badge view exists and is
            // hidden. If iv_vip is missing from the layout, 32dp is still subtracted from the
            // nickname width.
            var imDp = 32.dp()
            val ivVip = item.itemView.findViewById<ImageView>(R.id.iv_vip)
            if (ivVip != null) {
                if (vipLevelInfo?.vipLevel == UserVipLevel.NORMAL.level) {
                    ivVip.setImageResource(R.drawable.icon_user_vip_w_25_h_14)
                    ivVip.visibility = View.VISIBLE
                } else if (vipLevelInfo?.vipLevel == UserVipLevel.SENIOR.level) {
                    ivVip.setImageResource(R.drawable.icon_user_svip_w_25_h_14)
                    ivVip.visibility = View.VISIBLE
                } else {
                    ivVip.visibility = View.GONE
                    imDp = 0
                }
            }
            val rvPhoto = item.findViewById<RecyclerView>(R.id.rv_photo)
            // A new adapter and layout manager are created on every bind, so a recycled row never
            // keeps the previous user's photo list.
            val adapter = UserPhotoAdapter(rvPhoto.context)
            rvPhoto.layoutManager = LinearLayoutManagerWrapper(rvPhoto.context, LinearLayoutManager.HORIZONTAL, false)
            (rvPhoto.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            rvPhoto.adapter = adapter


            val sb = StringBuilder()
            if (age > 0) {
                sb.append("${age}岁 · ")
            }
            if (!city.isBlank()) {
                sb.append("家乡 ${city} · ")
            }
            // Each part ends with a separator, and the last one is cut off. For age 20 and city X
            // the builder holds "20岁 · 家乡 X · " and the label shows "20岁 · 家乡 X". With neither
            // part, index is -1 and the empty builder is shown.
            val index = sb.lastIndexOf(" · ")
            item.setText(R.id.tv_info, if(index > -1) sb.substring(0, index) else sb)
            var newUserDp = 0
            // createTime is compared in milliseconds, so the configured NEW_USER_AVAILABLE_TIME is
            // treated as seconds and multiplied by 1000. Both the age check and gender == 1 must
            // hold for the badge to show.
            if (System.currentTimeMillis() - createTime < AppConfigV2.getInt(AppConfigKey.NEW_USER_AVAILABLE_TIME) * 1000
                && gender == 1) {//是新用户
                item.show(R.id.iv_new_user)
                newUserDp = 29.dp()
            } else {
                item.hide(R.id.iv_new_user)
            }
            var partnerDp = 0
            if (partner == 1) {
                partnerDp = 29.dp()
                item.itemView.findViewById<ImageView>(R.id.iv_partner).show()
                // The listener reads PARTNER_CONFIG at tap time, so later config changes apply
                // without rebinding. A null config passes a null address to openWebView.
                item.itemView.findViewById<ImageView>(R.id.iv_partner).setOnClickListener {
                    val partnerConfig = AppConfigV2.getValue(AppConfigKey.PARTNER_CONFIG, PartnerConfig::class.java)
                    AxisService.get(IWebViewService::class.java)?.openWebView(AppManager.getTopActivity(), partnerConfig?.partnerDire)
                }
            } else {
                item.itemView.findViewById<ImageView>(R.id.iv_partner).hide()
            }
            val fl_photo = item.findViewById<View>(R.id.fl_photo)
            val photoSize = photoWall?.size ?: 0
            val layoutParams = fl_photo.layoutParams
            // The frame width steps with the photo count: 93dp for none or one, 104dp for two,
            // 156dp for three or more.
            layoutParams.width = when (photoSize) {
                0, 1 -> 93.dp()
                2 -> 104.dp()
                else -> 156.dp()
            }
            fl_photo.layoutParams = layoutParams
            rvPhoto.visibility = if (photoWall.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (photoSize > 3) {
                // Only the first three photos are shown, which matches the widest 156dp frame.
                adapter.setData(photoWall?.subList(0,3));
            } else {
                adapter.setData(photoWall);
            }
            // A tap on any photo opens the card user's profile with from = "3". The lambda's data
            // parameter shadows the outer message.
            adapter.setOnItemClickObs { view, data ->
                AxisService.get(IUserService::class.java)?.toProfile(uid, from = "3")
            }
            // The video animation replaces the photo strip only when there are no photos.
            // Otherwise it is hidden and its animation stopped, so a recycled row does not keep
            // playing.
            if ((photoWall?.size ?: 0) <= 0) {
                 val ivPlayVideo = R.id.user_card_play_video
                item.show(ivPlayVideo)
                playGoVideoSvga(item.findViewById<RecyclerViewSvgaImageView>(ivPlayVideo), this.uid, this.gender)
            } else {
                val ivPlayVideo = R.id.user_card_play_video
                item.hide(ivPlayVideo)
                item.findViewById<RecyclerViewSvgaImageView>(ivPlayVideo)?.stopAnimation()
            }
            val ivWidth = fl_photo.layoutParams.width
            val tvNickname = item.findViewById<TextView>(R.id.tv_nickname)
            tvNickname.text = nickname
            // Worked example at 1080 px wide and density 3, with VIP, new-user and partner badges
            // and one photo: 1080 - 180 - 96 - 87 - 87 - 279 = 351 px.
            tvNickname.maxWidth = ScreenUtils.getWidth() - 60.dp() - imDp - newUserDp - partnerDp - ivWidth
        }
    }

    /**
     * 播放聊天内容svga动效
     */
    fun playGoVideoSvga(ivPlayVideo: RecyclerViewSvgaImageView, targetUid: Long, targetGender: Int) {
        // The click handler is set on every call and captures this card's uid and gender, so a
        // recycled view opens the current user's chat.
        ivPlayVideo.run {
            setAutoPlayWhenAttach2Window(true);
            setClearsAfterDetached(false);
            ClickUtils.click(this) {
                LogUtil.i("UserCardHolder", "start1v1WithUid isVideoChat")
                    AxisService.get(IVideoChatService::class.java)
                        ?.startVideoChat(context, targetUid, VideoChatFrom.INVITE_FROM_IM, BusinessType.VIDEO_1V1)
                //视频聊天入口点击
                AxisService.get(IHiido::class.java)?.sendEvent(
                    "20603", "0036",
                    AxisService.get(IUserService::class.java)?.getCurrentUserInfo()?.gender?.toString() ?: "",
                    targetGender.toString(),
                    targetUid.toString()
                )
            }
            // The SVGA file is loaded only when no entity is cached or the view reports the cache
            // should be replaced for this name. The callback records the asset name and caches the
            // parsed entity.
            if (cacheEntity == null || shouldReplaceCacheEntity(SVGA_NAME)) {
                SvgaUtil.playSvga(this, SVGA_NAME, { svgaVideoEntity: SVGAVideoEntity? ->
                    setAssetName(SVGA_NAME)
                    cacheEntity = svgaVideoEntity
                })
            }
        }
    }

    /**
     * An inner class, so each instance holds a reference to the enclosing holder. It binds one
     * photo address per cell.
     */
    inner class UserPhotoAdapter(context: Context?) : BaseRecycleAdapter<String>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.im_row_user_card_photo_item, parent, false)
            return ViewHolder(view)
        }

        open inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
            /**
             * The photo item layout's root view must be a RoundCornerImageView, or this cast
             * throws when the cell is created.
             */
            @JvmField
            var photoView: RoundCornerImageView = itemView as RoundCornerImageView

            override fun bind(position: Int) {
                // A null entry leaves the cell showing whatever image it had before being
                // recycled.
                val photo: String? = dataList[position]
                if (photo != null) {
                    GlideUtilsKt.loadImage(photoView, photo)
                }
            }
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.im_row_user_card
    }

    override fun getMsgType(): Int {
        return MsgType.USERCARD.ordinal
    }

    companion object {
        private val SVGA_NAME = "im_profile_card_go_video.svga"
    }

}
