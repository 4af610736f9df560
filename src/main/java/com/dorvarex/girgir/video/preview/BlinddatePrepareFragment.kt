/*
 * Runs the screen shown before a blind-date room goes live. The host picks a room type from a tab
 * row, edits the title and cover, and sees either a camera preview or, for the audio type, a
 * blurred avatar background. Room types and the selected channel come from the IPrepare component
 * of a BlinddateViewModel shared with the activity, and observers on its LiveData rebuild the tabs
 * and fill in the title and cover. Pressing start runs a chain of checks: network, title
 * sensitivity, login, pre-live permissions, then a server live-permission check whose answer
 * arrives through an observer. After that, startLiveRequest packs title, cover, seat type and mode
 * into a bundle and posts it to the view model. The flags isPreviewing, previewStoppedOnPause and
 * isLiveRequesting are read by onPause, onResume and the tab callbacks, so the preview stops and
 * restarts in step and is left alone once the live request has begun.
 */
package com.dorvarex.girgir.video.preview

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirRcs
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.beautypreview.BeautyPreviewFragment
import com.dorvarex.girgir.blinddate.RandomRoomInEvent
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.dialog.NoLivePermissionDialog
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.GsonUtils
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.ClipEditText
import com.dorvarex.girgir.framework.widget.SingleClickListener
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtils
import com.dorvarex.girgir.framework.widget.tab.TabContainer
import com.dorvarex.girgir.framework.widget.tab.TabItem
import com.dorvarex.girgir.framework.widget.tab.TabItemAdapter
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.url.api.IUrlProviderService
import com.dorvarex.girgir.video.LivePermissionHelper
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.common.StickerInfo
import com.dorvarex.girgir.videobeauty.common.StickerSelectListener
import com.dorvarex.girgir.videobeauty.report.StickerReport
import com.dorvarex.girgir.webview.api.IWebViewService
import com.jxinsurance.tcqianshou.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.custom.CallBackRepository
import com.yy.imagepicker.image.custom.ImagePickerUtil
import com.yy.liveplatform.proto.nano.GirgirMedia
import java.lang.ref.WeakReference
import kotlin.math.ceil
import kotlinx.android.synthetic.main.blinddate_launcher_prepare_fragment.*
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthModel
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.utils.DimensUtils
import tv.athena.util.FP
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.file.FileUtil
import tv.athena.util.pref.CommonPref
import tv.athena.util.view.clickWithLimit

class BlinddatePrepareFragment : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    companion object {

    }

    /**
     * Recreated in every initTab call. The selectChannelInfo observer only replaces its items, so
     * its adapter calls do nothing until the first roomTypes emission has created it.
     */
    private var tabAdapter: TabItemAdapter? = null
    /**
     * Shared tab for audioLive and for any seat type that tabItemSeatOf does not recognise;
     * getSeatTypeAt maps it back to audioLive.
     */
    private var defaultTabItem: TabItem? = null
    /**
     * Scoped to the host activity rather than this fragment, and every component lookup below goes
     * through it.
     */
    private var blinddateViewModel: BlinddateViewModel? = null
    /**
     * True while the camera preview started by this fragment is showing. startPreview and
     * showPreviewLayout return early when it is set, and stopPreview clears it.
     */
    private var isPreviewing: Boolean = false
    /**
     * Set in onPause when a preview was running and no live request had begun, so that onResume
     * restarts the preview exactly once.
     */
    private var previewStoppedOnPause: Boolean = false
    private var bannedStatus: GirgirRcs.QueryBannedStatusResp? = null
    /**
     * Sent as ROOM_COVERURL. It holds the user avatar, the channel's uploaded cover or the URL
     * returned by uploadCover, whichever was written last.
     */
    private var coverUrl: String? = null
    /**
     * tabItemSeat1 to tabItemSeat4 cache one TabItem each for the one-group, double-group,
     * four-group and video seat types, created on first use by tabItemSeatOf.
     */
    private var tabItemSeat4: TabItem? = null
    private var tabItemSeat1: TabItem? = null
    private var tabItemSeat3: TabItem? = null
    /**
     * Result of the title ban query made in initView. It stays null until that call returns, and
     * checkBannedThenRun treats null as not banned.
     */
    private var pendingBannedStatus: GirgirRcs.QueryBannedStatusResp? = null
    private var confirmUserProtocolResp: GirgirLiveplay.CheckConfirmUserProtocolResp? = null
    private var tabItemSeat2: TabItem? = null
    /**
     * Taken from the ILiveMidPlatform component. It drives preview, camera switching, cover upload
     * and editing a live that is already running.
     */
    private var broadcastApi: IBroadcastComponentApi? = null
    /**
     * Set only in startLiveRequest. When it is true, onDestroyView skips leaving the room so the
     * live screen keeps it.
     */
    private var isGoingToLive: Boolean = false
    private var isShowingPermissionDialog: Boolean = false//是否正在弹权限弹窗
    /**
     * True while checkKeyboardLayout judges the keyboard to be open, so only the change from open
     * to closed is reported.
     */
    private var isLayoutAdjusted: Boolean = false
    /**
     * Set once startLiveRequest begins. From then on stopPreview leaves the preview running and
     * onResume does not restart it.
     */
    private var isLiveRequesting: Boolean = false

    // 记录在当前fragment选择的特效，开启预览时重新设置该特效
    private var selectedSticker: StickerInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.blinddate_launcher_prepare_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic view references used in initView only resolve once the view exists, hence
        // the call here rather than in onCreateView.
        initView()
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun initView() {
        // Registers the @MessageBinding handlers for bind-phone events; onDestroyView unregisters
        // them.
        Sly.subscribe(this)
        view?.viewTreeObserver?.addOnGlobalLayoutListener(this)

        val hiido = Axis.getService(IHiido::class.java)
        hiido?.sendEvent("20702", "0003")

        blinddateViewModel = ViewModelProviders.of(requireActivity()).get(BlinddateViewModel::class.java)
        broadcastApi = blinddateViewModel?.getComponent(ILiveMidPlatform::class.java)?.broadcastApi

        // Tapping any empty part of the root view dismisses the keyboard that et_title opened.
        this.view?.setOnClickListener {
            hideKeyboard(it)
        }

        show_close.setOnClickListener {
            activity?.finish()
        }

        switch_camera.setOnClickListener {
            broadcastApi?.switchCamera()
        }
        tv_select_channel.setOnClickListener {
            ChannelListDialog().show(context)
        }
        fl_cover.setOnClickListener {
            showPhotoSourceDialog()
        }
        // The title field gets focus at start; the ban query below may later make it unfocusable.
        et_title.isFocusable = true
        et_title.requestFocus()
        et_title.setOnClickListener {

            val bizSwitchService = Axis.getService(IBizSwitchService::class.java)
            // When the business switch with id 100 reports unavailable, only a toast is shown and
            // the ban check is skipped.
            if (bizSwitchService?.isBizAvailable(100) == false) {
                bizSwitchService.toastBizUnavailable()
                return@setOnClickListener
            }

            // A bannedType of 6 selects the title ban hint in checkBannedThenRun. The action is
            // empty, so when the title is not banned the click simply continues as a normal edit.
            checkBannedThenRun(pendingBannedStatus, {}, 6)
        }

        Axis.getService(IOrderPunish::class.java)?.apply {
            // Queries the title ban once. A banned result makes et_title unfocusable and the
            // response is kept for the click check above. A failure leaves pendingBannedStatus
            // null, which counts as not banned.
            queryBannedStatus(6, object : IDataCallback<GirgirRcs.QueryBannedStatusResp> {
                override fun onDataLoaded(result: GirgirRcs.QueryBannedStatusResp) {
                    if (result.banned) et_title.isFocusable = false
                    pendingBannedStatus = result
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                }
            })
        }

        // SingleClickListener filters repeated taps and onRepeatClick does nothing, so a quick
        // double tap starts the title check only once.
        show_start_broadcast.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                checkSensitiveTitle()
            }

            override fun onRepeatClick() {
            }
        })

        val remind = resources.getString(R.string.blinddate_user_remind)
        val remindJoin = resources.getString(R.string.blinddate_user_remind_join)
        val spannableRemindStr = SpannableStringBuilder().append(remind).append(" ")
            .append(remindJoin)
        // The span covers just the appended join text. For example, remind "abc" plus " " plus
        // join "de" gives length 6, so spanStart is 6 - 2 = 4 and the span is [4, 6).
        val spanStart = spannableRemindStr.length - remindJoin.length
        if (spanStart >= 0) {
            spannableRemindStr.setSpan(
                FragmentLinkSpan(this),
                spanStart,
                spannableRemindStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            KLog.error(
                "BlinddatePrepareFragment",
                "user remind spanStart error! now start = $spanStart"
            )
        }

        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        show_remind?.movementMethod = (LinkMovementMethod.getInstance())
        show_remind?.text = spannableRemindStr

        // AR 效果
        val iStickerApi = Axis.getService(IVideoBeautyService::class.java)?.getStickerApi()
        // Throttled click: opens the sticker picker, reports the event and marks the sticker
        // preview as shown in BeautyPreviewFragment.
        iv_show_ar_sticker.clickWithLimit {
            iStickerApi?.showStickerFragment(requireContext())
            val hiidoSticker = Axis.getService(IHiido::class.java)
            hiidoSticker?.sendEvent("20702", "0005")
            BeautyPreviewFragment.markStickerPreviewShown()
        }
        // A chosen sticker is applied at once and also stored. A null selection passes a null path
        // and reports an empty id.
        iStickerApi?.setStickerSelector(this, object : StickerSelectListener {
            override fun onSelected(stickerInfo: StickerInfo?) {
                KLog.info("BlinddatePrepareFragment", "iStickerApi.set=$stickerInfo")
                selectedSticker = stickerInfo
                Axis.getService(IVideoBeautyService::class.java)?.setStickerPath(stickerInfo?.getStickerPath())
                StickerReport.reportStickerSelected(stickerInfo?.getStickerId() ?: "")
            }
        })

        // 选择频道
        blinddateViewModel?.getComponent(IPrepare::class.java)?.selectChannelInfo?.observe(
            this.viewLifecycleOwner,
            Observer {
                KLog.info(
                    "BlinddatePrepareFragment",
                    "getSelectChannelInfo sid${it?.channelInfoDto?.sid}"
                )
                // Falls back to sid 0 when no channel is selected. The observeSid observer below
                // also writes the sid, so whichever emits last wins.
                blinddateViewModel?.setSid(it?.channelInfoDto?.sid ?: 0L)
                // The cover prefers the channel's uploaded cover, then the current user's avatar.
                // An empty value leaves the previous cover in place.
                var avatarUrl =
                    it?.channelInfoDto?.uploadCoverUrl ?: Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl
                if (!TextUtils.isEmpty(avatarUrl)) {
                    coverUrl = avatarUrl
                    GlideUtils.loadImage(iv_cover, avatarUrl)
                }
                // The title prefers the channel title, otherwise getDefaultTitle. A channel title
                // that is an empty string leaves the field unchanged.
                val title = it?.channelInfoDto?.title ?: getDefaultTitle()
                if (title.isNotEmpty()) {
                    et_title?.setText(title)
                }

                // A living channel of type 2 locks the room type: the tabs are hidden, the button
                // reads continue-live, and for an audio live the sticker button is hidden too.
                // Returning here skips the tab rebuild and the button text reset at the end.
                if (it?.channelInfoDto?.isLiving == true &&
                    it.channelInfoDto?.channelType == 2
                ) {
                    // 开播时，禁止修改直播类型
                    tabContainer.visibility = View.GONE
                    show_start_broadcast.setText(R.string.blinddate_roomlist_continue_live)

                    if (it.liveBzType == SeatListView.audioLive()) {
                        iv_show_ar_sticker.visibility = View.GONE
                    }
                    return@Observer
                }
                // A non-living channel of type 2 narrows the tabs to its own live type. That means
                // audio alone, video alone, the group types offered in roomTypes, or audio plus
                // video for any other type.
                if (it?.channelInfoDto?.channelType == 2) {
                    if (it.liveBzType == SeatListView.audioLive()) {
                        tabAdapter?.setTabItems(arrayListOf(tabItemSeatOf(SeatListView.audioLive())))
                        tabContainer.setAdpater(tabAdapter)
                        tabContainer.setSelectTab(0)
                    } else if (it.liveBzType == SeatListView.videoLive()) {
                        tabAdapter?.setTabItems(arrayListOf(tabItemSeatOf(SeatListView.videoLive())))
                        tabContainer.setAdpater(tabAdapter)
                        tabContainer.setSelectTab(0)
                    } else if (listOf(
                            SeatListView.oneGroupLive(), SeatListView.doubleGroupLive(),
                            SeatListView.fourGroupLive()
                        ).contains(it.liveBzType)
                    ) {
                        var tabs = ArrayList<TabItem>()
                        blinddateViewModel?.getComponent(IPrepare::class.java)?.roomTypes?.value?.forEach { i ->
                            if (listOf(
                                    SeatListView.oneGroupLive(),
                                    SeatListView.doubleGroupLive(),
                                    SeatListView.fourGroupLive()
                                ).contains(i)
                            ) {
                                tabs.add(tabItemSeatOf(i))
                            }
                        }

                        // If roomTypes holds no group type, all three group tabs are offered.
                        // getTabIndex falls back to position 0 when the channel's own type is
                        // missing from them.
                        if (tabs.isEmpty()) {
                            tabs = ArrayList(
                                listOf(
                                    tabItemSeatOf(SeatListView.oneGroupLive()),
                                    tabItemSeatOf(SeatListView.doubleGroupLive()),
                                    tabItemSeatOf(SeatListView.fourGroupLive())
                                )
                            )
                        }
                        tabAdapter?.setTabItems(tabs)
                        tabContainer.setAdpater(tabAdapter)
                        tabContainer.setSelectTab(getTabIndex(it.liveBzType))
                    } else {
                        tabAdapter?.setTabItems(
                            arrayListOf(
                                tabItemSeatOf(SeatListView.audioLive()),
                                tabItemSeatOf(SeatListView.videoLive())
                            )
                        )
                        tabContainer.setAdpater(tabAdapter)
                        tabContainer.setSelectTab(0)
                    }
                } else {
                    // Other channels get one tab per entry of roomTypes, or video then audio when
                    // that list is empty or not loaded yet.
                    var tabs = ArrayList<TabItem>()
                    blinddateViewModel?.getComponent(IPrepare::class.java)?.roomTypes?.value?.forEach { roomType ->
                        tabs.add(tabItemSeatOf(roomType))
                    }
                    if (tabs.isEmpty()) {
                        tabs = ArrayList(
                            listOf(
                                tabItemSeatOf(SeatListView.videoLive()),
                                tabItemSeatOf(SeatListView.audioLive())
                            )
                        )
                    }
                    tabAdapter?.setTabItems(tabs)
                    tabContainer.setAdpater(tabAdapter)
                    // A null selection keeps whichever tab is already selected.
                    it?.let {
                        tabContainer.setSelectTab(getTabIndex(it.liveBzType))
                    }
                }
                // Reached by every path except the living one above, which returned early.
                show_start_broadcast.setText(R.string.blinddate_roomlist_stream_live)
            })

        // User Info
        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.let { userInfo ->
            coverUrl = userInfo.avatarUrl
            // This return leaves initView itself. When the fragment is not attached, the sid,
            // live-permission and roomTypes observers below are never registered.
            if (activity == null || !isAdded) return
            GlideUtils.loadImage(iv_cover, userInfo.avatarUrl)
            et_title?.setText(getDefaultTitle())
        }

        // Keeps the view model's sid in step with the live platform's common sid, using 0 for
        // null.
        blinddateViewModel?.getComponent(ILiveMidPlatform::class.java)?.componentContext?.commonViewModel?.observeSid(
            this,
            Observer {
                blinddateViewModel?.setSid(it ?: 0L)
            })

        // check live permission
        blinddateViewModel?.getComponent(IPrepare::class.java)?.observerLivePermission(this,
            Observer {
                // Answer to requestLivePermission. The loading dialog shown there is closed first.
                // A result of 1 proceeds to startLiveRequest, any other result goes to
                // handleLivePermission, and a null value only closes the dialog.
                hideLoading()
                if (it != null) {
                    if (it.result == 1) {
                        startLiveRequest()
                    } else {
                        handleLivePermission(it)
                    }
                }
            })

        blinddateViewModel?.getComponent(IPrepare::class.java)?.roomTypes?.observe(
            this.viewLifecycleOwner,
            Observer { list ->
                if (list != null) {
                    // Each roomTypes emission rebuilds the tabs through initTab and then observes
                    // channelInfoList. The channel picker is shown when at least one channel has
                    // type 2; nothing here hides it again.
                    initTab(list)
                    blinddateViewModel?.getComponent(IPrepare::class.java)?.channelInfoList?.observe(
                        this.viewLifecycleOwner,
                        Observer {
                            val audio = ArrayList<ChannelInfoWithLiveBzType>()
                            it.forEach {
                                if (it.channelInfoDto.channelType == 2) {
                                    audio.add(it)
                                }
                            }
                            if (audio.size > 0) {
                                tv_select_channel.visibility = View.VISIBLE
                            }

                        })
                }
            })
    }

    /**
     * 直播权限弹窗
     */
    private fun showNoLivePermissionDialog(result: GirgirMedia.CheckLivePermissionResp) {
        // Shows the dialog with the server's extend payload, and the confirm result code chooses
        // the follow-up. Code 100 posts RandomRoomInEvent and closes the activity, 104 opens the
        // ICaldeTorService page for female live permission, 107 opens certification, and any other
        // code does nothing.
        NoLivePermissionDialog().apply {
            setExtend(result.extend)
            show(this@BlinddatePrepareFragment)
            setOnConfirmListener(object : NoLivePermissionDialog.OnConfirmListner {
                override fun onConfirmClick(resultCode: Int) {
                    if (resultCode == 100) {
                        Sly.postMessage(RandomRoomInEvent())
                        this@BlinddatePrepareFragment.activity?.finish()
                    } else if (resultCode == 104) {
                        Axis.getService(ICaldeTorService::class.java)?.toCaldeTorPage(
                            this@BlinddatePrepareFragment.activity,
                            ICaldeTorService.From.FEMALE_LIVE_PERMISSION
                        )
                    } else if (resultCode == 107) {
                        Axis.getService(ICertificationService::class.java)
                            ?.toCertificationPage(this@BlinddatePrepareFragment.activity)
                    }
                }
            })
        }
    }

    private fun showOneKeyBindDialog() {
        // oneKeyBind(act, 1) is tried first. The dialog appears only when it returns false or the
        // account service is missing. Request code 1 matches the bind events handled by
        // onOneKeyBindEvent and onBindPhoneSuccessEvent, which retry the permission request.
        val act = activity ?: return
        val ishasBind =
            Axis.getService(IAccountService::class.java)?.oneKeyBind(act, 1) ?: false
        if (!ishasBind) {
            CommonDialog.Builder()
                .setTitle(getString(R.string.one_key_bind_title_broad_cast))
                .setCancelText(getString(2131690582))
                .setConfirmText(getString(R.string.bangdingshoujihao_go))
                .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                    }
                })
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        Axis.getService(IAccountService::class.java)?.bindPhone(act, 1)
                    }
                })
                .build().show(act)
        }
        // Recorded whether or not the dialog was shown.
        BindPhoneRecorder.record()
    }

    private fun handleLivePermission(resp: GirgirMedia.CheckLivePermissionResp) {
        // extend is parsed as LivePermissionDuration JSON, and a null extend is parsed as an empty
        // string. Code 102 routes to phone binding; a null parse result or any other code shows
        // the no-permission dialog.
        val duration = GsonUtils.fromJson(
            resp.extend ?: "",
            NoLivePermissionDialog.LivePermissionDuration::class.java
        )
        if (duration?.code == 102) {
            showOneKeyBindDialog()
        } else {
            showNoLivePermissionDialog(resp)
        }
    }

    /**
     * Creates a new adapter with one tab per entry of list, falling back to video then audio when
     * list is null or empty. For example, [videoLive, audioLive] yields those two tabs in that
     * order.
     */
    private fun initTab(list: List<Int>?) {
        KLog.info("BlinddatePrepareFragment", "initTab")
        tabAdapter = TabItemAdapter()
        tabContainer.setAdpater(tabAdapter)

        var tabs = ArrayList<TabItem>()
        list?.forEach { i -> tabs.add(tabItemSeatOf(i)) }
        if (tabs.isEmpty()) {
            tabs = ArrayList(
                listOf(
                    tabItemSeatOf(SeatListView.videoLive()),
                    tabItemSeatOf(SeatListView.audioLive())
                )
            )
        }
        tabAdapter?.setTabItems(tabs)

        // Selection drives the layout: the audio tab switches to the blurred background and any
        // other tab starts the camera preview. Only a click updates the selected channel info in
        // IPrepare.
        tabContainer.setOnItemClickListener(object : TabContainer.OnItemListener {
            override fun onTabSelect(pos: Int, liveBackground: Boolean) {
                KLog.info("BlinddatePrepareFragment", "onTabSelect,pos:$pos")
                if (getSeatTypeAt(pos) == SeatListView.audioLive()) {
                    showAudioModeBackground()
                } else {
                    showPreviewLayout()
                }
            }

            override fun onTabClick(pos: Int) {
                blinddateViewModel?.getComponent(IPrepare::class.java)?.changeSelectChannelInfoByLiveBzType(getSeatTypeAt(pos))

            }

            override fun onTabDoubleClick(pos: Int) {
            }
        })

        // Runs 200 ms later and only if the fragment is still added. The room type saved under
        // key_room_type by startLiveRequest (default audioLive) is used when list offers it.
        // Otherwise the first entry of list is used, or the saved value when list is empty.
        tabContainer.postDelayed({
            if (!isAdded) return@postDelayed

            var liveBzType = CommonPref.instance()?.getInt("key_room_type", SeatListView.audioLive())
                ?: SeatListView.audioLive()
            val tab: Int
            if (list?.contains(liveBzType) == true) {
                tab = getTabIndex(liveBzType)
            } else {
                if (list?.isNotEmpty() == true) {
                    liveBzType = list[0]
                }
                tab = getTabIndex(liveBzType)
            }
            blinddateViewModel?.getComponent(IPrepare::class.java)?.changeSelectChannelInfoByLiveBzType(liveBzType)
            // The tab is selected directly only while no channel info is selected. Otherwise the
            // selectChannelInfo observer chooses the tab.
            if(blinddateViewModel?.getComponent(IPrepare::class.java)?.selectChannelInfo?.value == null){
                tabContainer.setSelectTab(tab)
            }
        }, 200)
    }


    /**
     * Maps a tab position back to its seat type by comparing against the cached tab items. The
     * default tab, an unknown item or a missing position all yield audioLive.
     */
    private fun getSeatTypeAt(pos: Int): Int {
        val tab = tabAdapter?.getItem(pos)
        if (tab == tabItemSeat1) {
            return SeatListView.oneGroupLive()
        } else if (tab == tabItemSeat2) {
            return SeatListView.doubleGroupLive()
        } else if (tab == tabItemSeat3) {
            return SeatListView.fourGroupLive()
        } else if (tab == tabItemSeat4) {
            return SeatListView.videoLive()
        } else if (tab == defaultTabItem) {
            return SeatListView.audioLive()
        }
        return SeatListView.audioLive()
    }

    /**
     * Returns one cached TabItem per seat type, created on first request. Lists built at different
     * times therefore hold the same objects, which getSeatTypeAt and getTabIndex compare against.
     * Unlisted types share defaultTabItem with audioLive.
     */
    private fun tabItemSeatOf(i: Int): TabItem {
        if (i == SeatListView.oneGroupLive()) {
            if (tabItemSeat1 == null) {
                tabItemSeat1 = createTabItem(i)
            }
            return tabItemSeat1!!
        } else if (i == SeatListView.doubleGroupLive()) {
            if (tabItemSeat2 == null) {
                tabItemSeat2 = createTabItem(i)
            }
            return tabItemSeat2!!
        } else if (i == SeatListView.fourGroupLive()) {
            if (tabItemSeat3 == null) {
                tabItemSeat3 = createTabItem(i)
            }
            return tabItemSeat3!!
        } else if (i == SeatListView.videoLive()) {
            if (tabItemSeat4 == null) {
                tabItemSeat4 = createTabItem(i)
            }
            return tabItemSeat4!!
        } else if (i == SeatListView.audioLive()) {
            if (defaultTabItem == null) {
                defaultTabItem = createTabItem(i)
            }
            return defaultTabItem!!
        }

        if (defaultTabItem == null) {
            defaultTabItem = createTabItem(i)
        }
        return defaultTabItem!!
    }

    /**
     * Builds a tab with a 32 dp icon, 7 dp below the icon, 16 dp side margins and text size 12.
     * Text and icons start as the one-group ones and are replaced per seat type, so an unknown
     * type keeps the one-group look.
     */
    private fun createTabItem(i: Int): TabItem {
        val typeItem = TabItem()

        var resId = R.string.blinddate_live_type_one_group
        var normalImg = R.drawable.livehall_ic_oneone_normal
        var selectImg = R.drawable.livehall_ic_oneone_selected

        if (i == SeatListView.oneGroupLive()) {

        } else if (i == SeatListView.doubleGroupLive()) {
            resId = R.string.blinddate_live_type_double_group
            normalImg = R.drawable.livehall_ic_manymany_normal
            selectImg = R.drawable.livehall_ic_manymany_selected
        } else if (i == SeatListView.fourGroupLive()) {
            resId = R.string.blinddate_live_type_fuor_group
            normalImg = R.drawable.livehall_ic_4seats_normal
            selectImg = R.drawable.livehall_ic_4seats_selected
        } else if (i == SeatListView.videoLive()) {
            resId = R.string.blinddate_live_type_video
            normalImg = R.drawable.livehall_ic_video_normal
            selectImg = R.drawable.livehall_ic_video_selected
        } else if (i == SeatListView.audioLive()) {
            resId = R.string.blinddate_live_type_anchor
            normalImg = R.drawable.anchor_title_sp_normal
            selectImg = R.drawable.anchor_title_sp_selected
        } else {

        }

        typeItem.selectedDrawable =
            ContextCompat.getDrawable(requireContext(), selectImg)
        typeItem.defaultDrawable =
            ContextCompat.getDrawable(requireContext(), normalImg)
        typeItem.drawableSize = DensityUtil.dpToPx(32)
        typeItem.drawableBottomMargin = DensityUtil.dpToPx(7)

        typeItem.params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = DimensUtils.dp2px(16f)
            marginEnd = DimensUtils.dp2px(16f)
        }
        typeItem.text = getString(resId)
        typeItem.textSize = 12
        typeItem.selectedTextColor = ContextCompat.getColor(RuntimeInfo.getAppContext(), R.color.color_E24BE7)
        typeItem.defaultTextColor = ContextCompat.getColor(RuntimeInfo.getAppContext(), R.color.color_4A4A4A)

        return typeItem
    }

    /**
     * Returns the position of the seat type's cached tab in the current adapter, or 0 when it is
     * absent. With tabs [video, audio], fourGroupLive gives indexOf -1 and therefore 0. It needs
     * the tabAdapter created by initTab.
     */
    private fun getTabIndex(i: Int): Int {
        var index: Int = tabAdapter!!.getTabItems().indexOf(tabItemSeatOf(i))
        if (index > tabAdapter!!.getTabItems().size || index == -1) {
            index = 0
        }
        return index
    }

    /**
     * Audio mode sends live mode 1 to the view model, hides the sticker button and stops the
     * preview. The avatar blur is drawn only when the view has no drawable yet, so a cover already
     * blurred by uploadCover stays.
     */
    private fun showAudioModeBackground() {
        iv_show_ar_sticker.visibility = View.GONE
        blinddateViewModel?.setLiveMode(1)
        stopPreview()

        audio_mode_blur_background.visibility = View.VISIBLE
        if (audio_mode_blur_background.drawable == null) {
            val avatarUrl = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl ?: ""
            blurBackground(avatarUrl)
        }
    }

    /**
     * Draws the given image blurred under a colour filter; used for both the avatar URL and a
     * picked cover's file path.
     */
    private fun blurBackground(avatarUrl: String) {
        // Blur
        audio_mode_blur_background.setColorFilter(Color.parseColor("#80000000"))
        GlideUtils.loadBlurImage(audio_mode_blur_background, avatarUrl, 60, 3)
    }

    /**
     * Video mode. While a preview is running it returns early, so live mode is not re-sent.
     * Otherwise it sets mode 0, hides the blur, shows the sticker button and starts the preview.
     */
    private fun showPreviewLayout() {
        if (isPreviewing) {
            KLog.info("BlinddatePrepareFragment", "has start preview, ignored.")
            return
        }
        blinddateViewModel?.setLiveMode(0)
        audio_mode_blur_background.visibility = View.GONE
        iv_show_ar_sticker.visibility = View.VISIBLE
        startPreview()

    }

    /**
     * Uses the uid when the nickname is null, and an empty name when there is no user info. Names
     * longer than 6 characters are cut: "abcdefgh" becomes "abcdef...", which is then formatted
     * into live_title_default.
     */
    private fun getDefaultTitle(): String {
        val userInfo = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
        val nickName = userInfo?.nickName ?: (if (userInfo == null) null else userInfo.uid.toString())
            ?: ""
        val subName = if (nickName.length > 6) {
            nickName.substring(0, 6) + "..."
        } else {
            nickName
        }
        return getString(R.string.live_title_default, subName)
    }

    /**
     * Clickable terms link inside show_remind. It holds the fragment weakly; once the fragment is
     * gone, the link style is not applied and taps are ignored. A tap opens userTermsUrl through
     * the web view service.
     */
    private class FragmentLinkSpan(fragment: BlinddatePrepareFragment) : ClickableSpan() {
        private var fragmentRef: WeakReference<BlinddatePrepareFragment> = WeakReference(fragment)
        override fun updateDrawState(ds: TextPaint) {
            fragmentRef.get() ?: return
            ds.color = ResourceUtil.getColor(R.color.color_link)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            val fragment = fragmentRef.get() ?: return
            Axis.getService(
                IWebViewService::class.java
            )?.openWebView(
                fragment.requireActivity(),
                Axis.getService(
                    IUrlProviderService::class.java
                )?.userTermsUrl)
        }
    }

    override fun onDestroyView() {
        KLog.info(
            "BlinddatePrepareFragment",
            "onDestroyView, isGoingToLive = $isGoingToLive"
        )
        // Undoes the registrations made in initView. The blur drawable and span text are dropped
        // so the views no longer hold the image or FragmentLinkSpan.
        broadcastApi?.destroyBroadcastView()
        Sly.unSubscribe(this)
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        audio_mode_blur_background.setImageDrawable(null)
        show_remind?.text = ""
        show_remind?.movementMethod = null
        show_remind?.clearComposingText()
        // Leaves the room unless startLiveRequest has already handed off to the live screen.
        if (!isGoingToLive) {
            LiveExitHelper.getInstance().leaveRoom()
        }
        super.onDestroyView()
    }

    private fun showPhotoSourceDialog() {
        if (!isAdded || activity == null) return
        // Two-item sheet, take a photo or pick from the album, with each choice going through
        // checkPhotoPermission.
        CommonBottomDialog.Builder(activity)
            .addItem(ButtonItem(getString(R.string.find_head_sp_take_photos), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    checkPhotoPermission(true)
                }
            }))
            .addItem(ButtonItem(getString(R.string.find_head_sp_photo_album), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    checkPhotoPermission(false)
                }
            }))
            .build().show()
    }

    /**
     * Runs action only when not banned, and a null status counts as not banned. When banned, the
     * remaining time is rounded up to whole hours: 5,400,000 ms left gives 1.5 h and so "2".
     * bannedType 7 shows the cover hint, 6 the title hint, and any other type shows nothing.
     */
    private fun checkBannedThenRun(
        bannedStatus: GirgirRcs.QueryBannedStatusResp?,
        action: () -> Unit,
        bannedType: Int
    ) {
        if (bannedStatus?.banned == true) {
            val hours = ((bannedStatus.punishEndTime - bannedStatus.currentTime) / (3600 * 1000f))
            val hoursStr = ceil(hours).toInt().toString()
            when (bannedType) {
                7 -> ToastUtil2.showToast(getString(R.string.blinddate_cover_banned_hint, hoursStr))
                6 -> ToastUtil2.showToast(getString(R.string.blinddate_title_banned_hint, hoursStr))
            }
        } else {
            action.invoke()
        }
    }

    private fun checkPhotoPermission(isTakePhoto: Boolean) {
        if (activity == null || !isAdded) return
        // Taking a photo asks for camera and storage read; the album asks for storage write and
        // read. Only a granted result opens the picker, and denial or error does nothing.
        val permissions = if (isTakePhoto) {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        LivePermissionHelper.requestPermissions(
            requireActivity(),
            permissions,
            object : tv.athena.live.api.IDataCallback<Boolean> {
                override fun onDataLoaded(result: Boolean) {
                    if (result) {
                        openImagePicker(isTakePhoto)
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                }
            })
    }

    private fun openImagePicker(isTakePhoto: Boolean){
        if (activity == null) return
        // The camera preview is stopped before the picker opens; imagePickerCallback starts it
        // again in fl_video.
        broadcastApi?.stopPreview()
        ImagePickerUtil.initDefaultPicker(true, 1, false).setShowCamera(false)

        if (isTakePhoto) {
            ImagePickerUtil
                .takePhoto(requireActivity(), ArrayList(), imagePickerCallback)
        } else {
            ImagePickerUtil.pickPhoto(
                requireActivity(),
                ArrayList(),
                imagePickerCallback
            )
        }
    }

    private val imagePickerCallback = object : CallBackRepository.IImagePickerCallback {
        // Runs when the picker returns, even with nothing picked. The preview restarts on top,
        // then only the first image is used. With no network, the picked file is deleted and
        // nothing is uploaded.
        override fun callback(imageList: ArrayList<ImageItem>?) {
            broadcastApi?.startPreview(fl_video)
            broadcastApi?.setPreviewZOrderOnTop(true)

            if (!imageList.isNullOrEmpty()) {
                val imageFilePath = imageList[0].path
                KLog.info("BlinddatePrepareFragment", "imageFilePath: $imageFilePath")
                if (!FP.empty(imageFilePath)) {
                    if (!NetworkUtils.isNetworkAvailable(context!!)) {
                        ToastUtil2.showToastRes(R.string.net_error)
                        FileUtil.deleteFile(imageFilePath)
                        return
                    }
                    uploadCover(imageFilePath)
                }
            }
        }
    }

    /**
     * First step after the start button. An empty title is checked as the default title. A
     * sensitive result shows a hint and stops, and error -2 shows a hint and clears the title. A
     * clean result, or any other error, continues to startLiveFlow.
     */
    private fun checkSensitiveTitle() {
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            ToastUtil2.showToastRes(R.string.net_error)
            return
        }

        showLoading()
        val origTitle = et_title?.text?.toString() ?: ""
        val titleStr = if (origTitle.isEmpty()) {
            getDefaultTitle()
        } else {
            origTitle
        }
        Axis.getService(IOrderPunish::class.java)?.checkSensitive(
            titleStr,
            object : IDataCallback<Boolean> {
                override fun onDataLoaded(result: Boolean) {
                    if (isAdded && activity != null) {
                        hideLoading()
                        if (result) {
                            ToastUtil2.showToast(ResourceUtil.getString(R.string.blinddate_title_sensitive_hint))
                        } else {
                            startLiveFlow()
                        }
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    if (isAdded && activity != null) {
                        hideLoading()
                        when (errorCode) {
                            -2 -> {
                                ToastUtil2.showToast(ResourceUtil.getString(R.string.blinddate_title_illegal_ip_hint))
                                et_title.setText("")
                            }
                            else -> {
                                startLiveFlow()
                            }
                        }
                    }
                }
            })

    }

    /**
     * Second step: it needs a context, network and a logged-in user. A user who is not logged in
     * is sent to the login type switch and the flow stops. LivePermissionHelper.checkBeforeLive
     * then decides; only a true result goes on, and false or an error ends silently.
     */
    private fun startLiveFlow() {
        KLog.info("BlinddatePrepareFragment", "start")
        if (context == null) {
            KLog.error(
                "BlinddatePrepareFragment",
                "doStart context == null"
            )
            return
        }

        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            ToastUtil2.showToastRes(R.string.net_error)
            return
        }
        if (!AuthModel.isUserLogin()) {

            Axis.getService(ILoginService::class.java)?.switchMobileOrGuestLoginType(requireActivity())
            return
        }
        LivePermissionHelper.checkBeforeLive(
            this@BlinddatePrepareFragment,
            object : tv.athena.live.api.IDataCallback<Boolean> {
                override fun onDataLoaded(result: Boolean) {
                    if (result) {
                        KLog.info(
                            "BlinddatePrepareFragment",
                            "start checkConfirmUserProtocolReq,mConfirmUserProtocolResp:$confirmUserProtocolResp"
                        )
                        requestLivePermission()
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                }
            }
        )
    }

    private fun requestLivePermission() {
        // Shows loading and asks IPrepare about permission for the selected tab's seat type. The
        // answer arrives through the observerLivePermission observer in initView, which closes the
        // loading.
        showLoading()
        blinddateViewModel?.getComponent(IPrepare::class.java)
            ?.requestLivePermission(getSeatTypeAt(tabContainer.lastSelectTab))
    }

    @MessageBinding
    fun onOneKeyBindEvent(event: OneKeyBindEvent) {
        // Retries the permission request after a successful one-key bind started with request code
        // 1 in showOneKeyBindDialog.
        if (event.requestCode == 1 && event.isSuccess) {
            requestLivePermission()
        }
    }

    @MessageBinding
    fun onBindPhoneSuccessEvent(event: BindPhoneSuccessEvent) {
        // The same retry for a completed phone binding with request code 1; this event carries no
        // success flag to check.
        if (event.requestCode == 1) {
            requestLivePermission()
        }
    }

    private fun startLiveRequest() {
        // Final step of the start chain; it hands the room setup to the live screen through the
        // view model.
        if (isDetached) {
            KLog.info(
                "BlinddatePrepareFragment",
                "startLiveRequest error,isDetached"
            )
            return
        }
        val origTitle = et_title?.text?.toString() ?: ""
        val title = if (origTitle.isEmpty()) {
            getDefaultTitle()
        } else {
            origTitle
        }
        KLog.info(
            "BlinddatePrepareFragment", "startLiveRequest,mTitle:$title,mCoverUrl:$coverUrl"
        )
        // stopPreview runs before isLiveRequesting is set, because once the flag is true
        // stopPreview no longer stops the platform preview.
        stopPreview()
        isLiveRequesting = true
        val bundle = Bundle().apply {
            putString("ROOM_TITLE", title)
            putString("ROOM_COVERURL", coverUrl ?: "")
            putInt("SEAT_TYPE", getSeatTypeAt(tabContainer.lastSelectTab))
            val channelType = blinddateViewModel?.getComponent(IPrepare::class.java)?.selectChannelInfo?.value?.channelInfoDto?.channelType


            // Switches the mid platform to the selected channel's sid, or 0 when no channel is
            // selected.
            blinddateViewModel?.getComponent(ILiveMidPlatform::class.java)?.changeMidPlatformSid(
                blinddateViewModel?.getComponent(IPrepare::class.java)
                    ?.selectChannelInfo?.value?.channelInfoDto?.sid ?: 0
            )
            putInt("CHANNEL_TYPE", channelType ?: 0)
            // Channels not of type 2 always need a new live. A type-2 channel that is already
            // living keeps its live, while one that is not living starts one.
            if (channelType != 2) {
                putBoolean("NEED_START_LIVE", true)
            } else {
                val channelInfoWithLiveBzType = blinddateViewModel?.getComponent(IPrepare::class.java)?.selectChannelInfo?.value
                if (channelInfoWithLiveBzType != null) {
                    //如果正在直播，且主播更换了封面或者标题，此时走editLiveInfo
                    if (channelInfoWithLiveBzType.channelInfoDto?.isLiving == true) {
                        if (title != channelInfoWithLiveBzType.channelInfoDto?.title || !coverUrl.equals(channelInfoWithLiveBzType.channelInfoDto?.uploadCoverUrl)) {
                            KLog.infoTagged("BlinddatePrepareFragment", "BlinddatePrepareFragment", "startLiveRequest 有人开播，管理员更换了标题或封面")
                            broadcastApi?.editLiveInfo(channelInfoWithLiveBzType.channelInfoDto.sid, title, coverUrl ?: "", null)
                        }
                        putBoolean("NEED_START_LIVE", false)
                    }else{
                        putBoolean("NEED_START_LIVE", true)
                    }
                }
            }

            // LIVE_MODE is whichever mode was set last: 1 from showAudioModeBackground or 0 from
            // showPreviewLayout.
            blinddateViewModel?.let {
                putInt("LIVE_MODE", it.getLiveMode())
            }
        }
        // Set before posting, so the onDestroyView that runs afterwards does not leave the room.
        isGoingToLive = true

        blinddateViewModel?.postFragment(
            BlinddateViewModel.FragmentBundle(
                "TAG_LIVING",
                bundle
            )
        )
        val pref = CommonPref.instance()
        // Remembers the seat type so initTab can preselect it next time.
        pref?.putInt("key_room_type", getSeatTypeAt(tabContainer.lastSelectTab))

    }

    /**
     * Shows the local file as cover and blur at once, then uploads it. On success the returned URL
     * becomes coverUrl even if the fragment has left, and the views reload from it only while
     * attached. On failure the local file is deleted and the local image stays shown.
     */
    private fun uploadCover(imageFilePath: String) {
        showLoading()
        GlideUtils.loadImage(iv_cover, imageFilePath)
        blurBackground(imageFilePath)
        broadcastApi?.uploadCoverUrl(
            imageFilePath,
            object : tv.athena.live.api.IDataCallback<String> {
                override fun onDataLoaded(result: String) {
                    KLog.info("BlinddatePrepareFragment", "uploadUrl success,url:$result")
                    coverUrl = result
                    if (activity == null || !isAdded) return
                    GlideUtils.loadImage(iv_cover, result)
                    hideLoading()
                    val hiido = Axis.getService(IHiido::class.java)
                    hiido?.sendEvent("20702", "0004", "1")
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    KLog.info("BlinddatePrepareFragment", "uploadUrl fail")
                    FileUtil.deleteFile(imageFilePath)
                    hideLoading()
                }
            })
    }

    private fun showLoading() {
        KLog.info("BlinddatePrepareFragment", "showLoading")
        // Both loading calls go through the current context and log first, which makes mismatched
        // show and hide pairs visible in the log.
        LoadingDialogUtils.showLoading(context)
    }

    private fun hideLoading() {
        KLog.info("BlinddatePrepareFragment", "hideLoading")
        LoadingDialogUtils.hideLoading(context)
    }

    // 检测键盘是否弹出
    private fun checkKeyboardLayout() {
        val rect = Rect()
        view?.getWindowVisibleDisplayFrame(rect)

        val screenHeight = (view?.rootView?.height ?: 0)
        // The keyboard is judged open when the hidden strip below the visible frame exceeds a
        // quarter of the root height. For example, root height 2000 and rect.bottom 1200 give 800
        // > 500, so it is open.
        val keypadHeight = screenHeight - rect.bottom
        val threshold: Int = (view?.rootView?.height ?: 0) / 4
        if (keypadHeight > threshold) {
            // 键盘弹出
            KLog.info("BlinddatePrepareFragment", " adjustLayout $threshold")
            isLayoutAdjusted = true
        } else if (isLayoutAdjusted) {
            val hiido = Axis.getService(IHiido::class.java)
            hiido?.sendEvent("20702", "0004", "2")
            isLayoutAdjusted = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts only a preview that onPause stopped, and never once a live request has started.
        if (previewStoppedOnPause && !isLiveRequesting) {
            previewStoppedOnPause = false
            showPreviewLayout()
        }
    }

    override fun onPause() {
        super.onPause()
        // Must be computed before stopPreview, which clears isPreviewing.
        previewStoppedOnPause = isPreviewing && !isLiveRequesting
        stopPreview()
    }

    private fun startPreview() {
        if (isPreviewing) return
        KLog.info("BlinddatePrepareFragment", "startPreview")
        val rxPermissions = RxPermissions(this)
        // The preview starts only with camera, audio and phone-state permission. Otherwise a
        // PermissionDialog explains why and requests them.
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)
            && rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)
            && rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)
        ) {
            fl_video.visibility = View.VISIBLE
            broadcastApi?.startPreview(fl_video)
            if (selectedSticker != null) {
                Axis.getService(IVideoBeautyService::class.java)?.apply {
                    setStickerPath(selectedSticker?.getStickerPath())
                }
            }
            isPreviewing = true
        } else {
            if (isShowingPermissionDialog) {
                KLog.info(
                    "BlinddatePrepareFragment",
                    "isShowPermissionDialog return"
                )
                return
            }

            // Prevents a second dialog while one permission round is in progress; the request
            // callback clears it whether or not permission is granted.
            isShowingPermissionDialog = true
            val dialog = PermissionDialog()
            dialog.setAutoDismiss(true)
            dialog.setOnConfirmListener(Runnable {
                if (!isAdded) {
                    return@Runnable
                }
                LivePermissionHelper.requestPermissions(
                    requireActivity(),
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE
                    ),
                    object : tv.athena.live.api.IDataCallback<Boolean> {
                        override fun onDataLoaded(result: Boolean) {
                            // Both pref flags record the grant result. On grant the preview starts
                            // in fl_video just as in the branch above.
                            CommonPref.instance()?.putBoolean("has All video permission", result)
                            if (result) {
                                CommonPref.instance()?.putBoolean(">Android M had permission",
                                    result
                                )
                                fl_video.visibility =
                                    View.VISIBLE
                                broadcastApi?.startPreview(fl_video)
                                isPreviewing = true
                            }
                            isShowingPermissionDialog = false
                        }

                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            isShowingPermissionDialog = false
                        }
                    }, true)
            })
            if (!dialog.isShowing)
                dialog.show(this)
        }
    }

    private fun stopPreview() {
        // The container is hidden on every call. The platform preview is stopped only when this
        // fragment started it and no live request is under way; the stop is launched in
        // lifecycleScope and isPreviewing is cleared immediately.
        fl_video.visibility = View.GONE
        if (isPreviewing && !isLiveRequesting) {
            KLog.info("BlinddatePrepareFragment", "stopPreview")
            lifecycleScope.launch {
                broadcastApi?.stopPreview()
            }
            isPreviewing = false
        }
    }

    override fun onGlobalLayout() {
        checkKeyboardLayout()
        // The listener stays registered until onDestroyView, so checkKeyboardLayout runs on every
        // layout pass.
    }
}
