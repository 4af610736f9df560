/*
 * Shows a share icon in the live room, keeps it below the status bar, and shows or hides the
 * fragment's root view as the room's link status changes. A tap sends an analytics event, then
 * builds a share link from the share config, the room's channel info and session id, and hands it
 * to the video chat service with the current user's nickname and gender.
 */
package com.duowan.voice.room.share

import android.view.View
import android.widget.ImageView
import axis.ServiceHub
import log.LogUtil
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.share.api.ShareDataBean
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import tv.athena.live.utils.DimensUtils
import tv.athena.util.AppContextHolder
import tv.athena.util.common.SizeUtils
import shareurl.ShareUrlUtil

class LiveShareFragment : LiveBaseFragment(){

    /**
     * The getter is emitted as shareTag on the JVM rather than under the getTag name.
     */
    @get:JvmName("shareTag")
    private val tag: String
        get() = "LiveShareFragment"

    override fun getLayoutResId(): Int? = R.layout.layout_room_share



    /**
     * Created on the first share and then reused for this fragment instance.
     */
    private val shareUrlUtil :ShareUrlUtil by  lazy { ShareUrlUtil() }

    private fun share(){
       val hiido =  ServiceHub.AxisServices.getService(IHiido::class.java)
        // Sent before any check, so it fires even when the share config or user info is missing
        // and nothing gets shared.
        hiido?.sendEvent("20701","0021","1")
        val shareData = AppConfigV2.getValue(AppConfigKey.SHARE_DATA, ShareDataBean::class.java)
        shareData?.let { bean ->
            val linkStatus = zeusViewModel.userInfo.value?: return
            val uid = linkStatus.nickName ?: ""
            // Without room info an empty ChannelInfo is used, so the cover URL and title passed
            // below are its defaults.
            val info = ZeusRoom.getRoomInfo()?.channelInfo ?: Lpfm2ClientLiveroom.ChannelInfo()
            val bizType  = ZeusRoom.getBusinessType().value


            val videoChatService: IVideoChatService? =
                ServiceHub.getService(IVideoChatService::class.java)
            // If the service is not registered the call is skipped without any log.
            videoChatService?.shareLink(
                requireActivity(),
                shareLink = shareUrlUtil.buildShareUrl(bean.shareRoomLinkUrl?:"",bizType,ZeusSession.getSid(),info.uploadCoverUrl,info.title),
                shareLinkIcon = bean.multilaunage[bean.defaultcountry] ?: "",
                anchorDisplayName = uid,
                imgUrl = "",
                shareIcon = 0,
                shareTitle = String.format(
                    AppContextHolder.appContext.getString(R.string.share_description_content),
                    uid
                ),
                exParams = shareUrlUtil.buildShareParams(bizType,ZeusSession.getSid(),false),
                isShowStyleIcon = true,
                sid = ZeusSession.getSid(),
                gender = getUserGender()
            )
        }
    }
    override  fun onDestroyView() {
        super.onDestroyView()
    }
    override fun initView() {
         requireView().findViewById<ImageView?>(R.id.icon_share)?.let {
             // If the layout has no icon_share view, no click listener is set.
             ClickUtils.setClickListener(it){
                 LogUtil.i(tag,"onShareClick")
                 share()
                 RoomReporter.reportRoleType(ZeusHelper.getUserRoleTypeInRoom())
             }
        }
        // Tied to viewLifecycleOwner so the observer is dropped when the view is destroyed.
        ZeusRoom.getLinkStatusLiveData().observe(viewLifecycleOwner){ status ->
            onLinkStatusChanged(status)
        }
        // keep the share icon below the status bar
        ViewLayoutUtils.setTopMarginPx(requireView().findViewById(R.id.icon_share), (SizeUtils.dpToPx(10f)+DimensUtils.getStatusBarHeight(AppContextHolder.appContext)).toFloat())
    }

    private fun getUserGender() :Int{
        // Returns 0 when the service or current user info is null, or when the lookup throws.
        try {
            return ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 0
        } catch (e: Throwable) {
           LogUtil.e(tag,"getCurrentUserInfo error")
        }
        return  0
    }

    private fun onLinkStatusChanged(status: LinkStatus){
        // LIVING shows the root view, PRE and END hide it, and any other status leaves it
        // unchanged.
        when(status){
            LinkStatus.LIVING->{
                rootView2?.visibility = View.VISIBLE
            }
            LinkStatus.PRE->{
                rootView2?.visibility = View.GONE
            }
            LinkStatus.END->{
                rootView2?.visibility = View.GONE
            }else->{

            }
        }
    }
}
