/*
 * Hosts the live-room bottom bar: chat input, more, emoji, quick or free cooldown gift, messages,
 * apply list, mute and mic buttons. It watches the seat type from ILink and inflates either the
 * blind-date layout or the multi-seat layout from a ViewStub, then rebinds every widget field to
 * that layout. Room-wide observers (linking, applying, room data, channel role, unread messages,
 * gift config) are registered once, behind the initialized flag. updateBar is the single re-render
 * path: it reads the stored mic flags and the ILink LiveData values and sets button visibility,
 * icons, the input width and the apply count.
 */
package com.dorvarex.girgir.components.roombottompanel

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.beautypreview.BeautyPreviewFragment
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.chatinput.ui.ChatInputBottomBar
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.components.AbsRoomComponent
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.components.updownlink.IUpDownLinkComponent
import com.dorvarex.girgir.config.QuickOrCdGiftConfig
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.util.RtlUtil
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.util.TypefaceUtil
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.revenui.FreeCdGiftView
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.revenui.QuickGiftView
import com.dorvarex.girgir.utils.FreeCdGiftUtil
import com.dorvarex.girgir.video.VideoReporter
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.video.living.dialog.MoreSettingDialog
import com.dorvarex.girgir.video.living.dialog.RoomLockToggleDialog
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.sticker.LastStickerStore
import com.jxinsurance.tcqianshou.R
import app.beauty.BeautyFile
import app.beauty.DefaultBeautySelector
import com.opensource.svgaplayer.SVGAImageView
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.live.utils.DimensUtils
import tv.athena.util.view.OnClickExt

/**
 * The widget fields are nullable and rebound on every seat-type switch, so click handlers and
 * observers always act on whichever layout is currently visible.
 */
class RoomBottomPanelComponent(helper: IComponentHelper<IRoomContextProxy>,
                               priority: Int = 0,
                               isInitOnRegistry: Boolean = true,
                               containerId: Int) : AbsRoomComponent(helper, priority, isInitOnRegistry, containerId), IRoomBottomPanelComponent {

    /**
     * Last mic state passed to updateBar; the mic click reads it to choose the icon and the media
     * type to request.
     */
    private var isMicOpen = false
    /**
     * Mirrors ILink's linking LiveData; when false, updateBar hides the mic button, and in some
     * room types it also hides the more button.
     */
    private var tookMic = false
    private var viewModel: RoomBottomViewModel? = null;

    private val hasEnter = "HAS_ENTER"
    private var livingMainView: ILivingRoomMainView? = null;
    private var isBanned: Boolean = false
    private var inputBar: ChatInputBottomBar? = null
    private var applyListLayout: RelativeLayout? = null
    private var muteButton: ImageView? = null
    private var micButton: ImageView? = null
    private var emojiButton: ImageView? = null
    private var messageText: TextView? = null
    private var applyNumText: TextView? = null
    private var freeCdGiftView: FreeCdGiftView? = null
    private var msgLayout: RelativeLayout? = null
    private var moreButton: ImageView? = null
    private var quickGiftButton: ImageView? = null
    private var quickGiftTop: QuickGiftView? = null
    private var giftSvgView: SVGAImageView? = null
    /**
     * Latest free cooldown gift received; the showFreeCdGiftForSid closure reads this field when
     * it runs, so it uses the newest gift rather than the one that first created the closure.
     */
    private var freeCdGift: GiftInfo? = null
    /**
     * Set inside the sid observer. After that, a new gift re-runs this closure directly instead of
     * subscribing to the sid again.
     */
    private var showFreeCdGiftForSid: (() -> Unit)? = null
    /**
     * Set once the sid observer is registered, so later gifts never add a second sid subscription.
     */
    private var isSidObserved = false

    /**
     * Unread session count from the IM service; it is shown as a badge and sent with both unread
     * analytics events.
     */
    private var unreadCount: Int = 0
    /**
     * Keeps the room-wide LiveData observers in inflateRealView from being registered again when
     * the seat type changes and the layout is rebound.
     */
    private var initialized = false

    // 双人房/多人房 两种布局互斥
    private var currentView: View? = null
    /**
     * Each of these two stubbed layouts is inflated at most once. The null check matters because
     * after inflate() the ViewStub id no longer resolves, so a second lookup would return null.
     */
    private var blindDateView: View? = null
    private var multiSeatsView: View? = null
    /**
     * SlyBus subscription starts here and is paired with unSubscribe in onDestroy.
     */
    override fun onContentReady() {
        SlyBus.subscribe(this)
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        super.onDestroy(lifecycleOwner)
        SlyBus.unSubscribe(this)
    }

    /**
     * The seat-type observer is registered before the view model is fetched. Any code reached from
     * the first seat-type delivery should therefore not assume viewModel is set.
     */
    override fun onInitView() {
        observeSeatType()

        // The view model is scoped to the attached fragment, so other users of the same fragment
        // share the same RoomBottomViewModel instance.
        viewModel = ViewModelProviders.of(contextProxy.attachedFragment()!!).get(RoomBottomViewModel::class.java)
        notifyComponentLoaded(IRoomBottomPanelComponent::class.java)
    }

    override fun setLivingMainView(livingMainView: ILivingRoomMainView) {
        this.livingMainView = livingMainView
    }

    /**
     * 监听SeatType的变化加载不一样的View
     */
    private fun observeSeatType() {
        helper.apiService(ILink::class.java)?.apply {
            // Null seat types are ignored. Every non-null value re-runs inflateRealView, even when
            // it equals the previous value.
            seatTypeData?.observe(this@RoomBottomPanelComponent) {
                it?.let {
                    inflateRealView(it)
                }
            }
        }
    }

    /**
     * Shows one layout and hides the other, then rebinds all widget fields from currentView. A
     * room type that matches no branch keeps the previous currentView. If nothing was inflated
     * yet, nothing is bound.
     */
    private fun inflateRealView(roomType: Int) {
        Logger.info(getLogTag(), "inflateRealView,roomType:$roomType")
        when (roomType) {
            SeatListView.blindDateType1(),
            SeatListView.blindDateType2() -> {
                // wrapperView may be null here, in which case blindDateView stays null and the
                // later run block is skipped.
                if (null == blindDateView) {
                    blindDateView = wrapperView?.findViewById<ViewStub>(R.id.stub_blindate)?.inflate()
                }
                blindDateView?.visibility = View.VISIBLE
                multiSeatsView?.visibility = View.GONE
                currentView = blindDateView
            }
            SeatListView.multiSeatType1(),
            SeatListView.multiSeatType2() -> {
                // 多人房
                if (null == multiSeatsView) {
                    multiSeatsView = wrapperView?.findViewById<ViewStub>(R.id.stub_multiseats)?.inflate()
                }
                multiSeatsView?.visibility = View.VISIBLE
                blindDateView?.visibility = View.GONE
                currentView = multiSeatsView
            }
            SeatListView.multiSeatType3() -> {
                if (null == multiSeatsView) {
                    multiSeatsView = wrapperView?.findViewById<ViewStub>(R.id.stub_multiseats)?.inflate()
                }
                multiSeatsView?.visibility = View.VISIBLE
                blindDateView?.visibility = View.GONE
                currentView = multiSeatsView
            }
        }

        // Runs on every switch, so initView re-attaches click listeners to the newly bound
        // widgets. The sticker selector and the SVGA icon are also set up again each time.
        currentView?.run {
            inputBar = findViewById(R.id.input_button)
            moreButton = findViewById(R.id.bottom_more)
            emojiButton = findViewById(R.id.bottom_emojj)
            quickGiftButton = findViewById(R.id.bottom_quick_gift)
            msgLayout = findViewById(R.id.bottom_msg)
            applyListLayout = findViewById(R.id.bottom_apply_list)
            applyNumText = findViewById(R.id.tv_apply_num)
            muteButton = findViewById(R.id.bottom_mute)
            messageText = findViewById(R.id.tv_message)
            micButton = findViewById(R.id.bottom_mic)
            freeCdGiftView = findViewById(R.id.bottom_cd_gift)
            giftSvgView = findViewById(R.id.rpv_gift)
            quickGiftTop = findViewById(R.id.bottom_quick_gift_top)

            // 该房型不显示表情按钮
            emojiButton?.visibility = if(roomType == SeatListView.multiSeatType3()) View.GONE else View.VISIBLE

            // initView calls updateBar, so bar state is drawn right away for the new layout using
            // the flags already stored.
            initView()

            applyNumText?.typeface = TypefaceUtil.getTypeface("DINCond-Black.otf")

            // These observers capture fields, not widgets. After a later layout switch they still
            // update the current messageText and the current buttons.
            if (!initialized) {
                helper.apiService(ILink::class.java)?.apply {
                    getIsLinkingData()?.observe(this@RoomBottomPanelComponent, Observer {// 是否连麦
                        it?.let {
                            Logger.info(getLogTag(), "tackMic success")
                            tookMic = it
                            updateBar()
                        }
                    })
                    getIsApplyingData()?.observe(this@RoomBottomPanelComponent, Observer {// 申请上麦
                        updateBar()
                    })
                    linkRoomData?.observe(this@RoomBottomPanelComponent, Observer {// 房间数据变化
                        updateBar()
                    })
                }

                // Gift config is fetched once per component. A layout switch does not re-query it.
                queryBottomBarGift()

                helper.getRoomApi(ILiveMidPlatform::class.java)?.adminApi?.apply { //房间角色变化
                    getSelfChannelRole()?.observe(this@RoomBottomPanelComponent, Observer { updateBar() })
                }

                //由于房间也能点击进入会话列表，这里监听下未读消息
                Axis.getService(IIMChatService::class.java)?.apply { //聊天消息未读变化
                    // Badge example: a count of 0 hides the text, 7 shows "7", and 150 shows
                    // "99+". Every change also sends an analytics event carrying the raw count.
                    unreadSessionCount?.observe(this@RoomBottomPanelComponent, Observer {
                        unreadCount = it
                        Axis.getService(IHiido::class.java)?.sendEvent("30901", "0001", unreadCount.toString())
                        if (unreadCount > 0) {
                            messageText?.visibility = View.VISIBLE
                            if (unreadCount > 99) {
                                messageText?.text = "99+"
                            } else {
                                messageText?.text = unreadCount.toString()
                            }
                        } else {
                            messageText?.visibility = View.GONE
                        }
                    })
                }

                initialized = true
            }

            setupStickerSelector()

            playVideoChatIcon()
        }
    }


    /**
     * Reads the config on the IO dispatcher, then switches to Main because the observe calls touch
     * LiveData and views. It is tied to lifecycleScope, so it stops with the component's
     * lifecycle.
     */
    private fun queryBottomBarGift() {
        lifecycleScope.launch(Dispatchers.IO) {
            val bean = AppConfigV2.get(AppConfigKey.QUICK_AND_CD_GIFT_CONFIG, QuickOrCdGiftConfig::class.java)
            withContext(Dispatchers.Main) {
                bean?.let {
                    // Type 18 enables the quick-gift path and type 19 enables the free cooldown
                    // gift path. A null config or any other type leaves both gift buttons
                    // untouched.
                    if (it.bottomBarGiftType == 18) {
                        observeQuickGift()
                    } else if (it.bottomBarGiftType == 19) {
                        FreeCdGiftUtil.setIntervalTime(it.cdGiftIntervalTime)
                        observeFreeCdGift()
                    }
                }
            }
        }
    }

    /**
     * Starts a query, then observes its result. Null results are dropped, so only a real gift
     * reaches showFreeCdGift.
     */
    private fun observeFreeCdGift() {
        helper.getRoomApi(IRevenue::class.java)?.queryFreeCdGifts()
        helper.getRoomApi(IRevenue::class.java)?.observeFreeCdGift(this, Observer { data: GiftInfo? ->
            if (data != null) {
                showFreeCdGift(data)
            }
        })
    }

    /**
     * The first call subscribes to the room sid. Later calls only store the new gift and re-run
     * the stored closure. If no commonViewModel is available, nothing is shown and isSidObserved
     * stays false, so the next gift tries again.
     */
    private fun showFreeCdGift(giftInfo: GiftInfo?) {
        freeCdGift = giftInfo
        if (isSidObserved) {
            showFreeCdGiftForSid?.invoke()
            return
        }
        // The early return happens before isSidObserved is set, which keeps the retry possible.
        val commonViewModel = helper.getRoomApi(ILiveMidPlatform::class.java)?.componentContext?.commonViewModel ?: return
        isSidObserved = true
        // Every new sid rebuilds the closure, so the view is later inflated with the latest sid.
        commonViewModel.observeSid(this, Observer { sid ->
            Log.i(getLogTag(), "showFreeCdGift() sid: $sid")
            // Acts only while the view is GONE. Once it is visible, later gifts or sids do not
            // re-inflate it.
            showFreeCdGiftForSid = {
                if (freeCdGiftView?.visibility == View.GONE) {
                    freeCdGiftView?.visibility = View.VISIBLE
                    freeCdGiftView?.inflateView(freeCdGift, sid!!, this)
                }
            }
            showFreeCdGiftForSid?.invoke()
        })
    }

    /**
     * Same shape as observeFreeCdGift: a query, then an observer that ignores null gifts.
     */
    private fun observeQuickGift() {
        helper.getRoomApi(IRevenue::class.java)?.queryQuickGifts()
        helper.getRoomApi(IRevenue::class.java)?.observeQuickGift(this, Observer { data: GiftInfo? ->
            if (data != null) {
                showQuickGift(data)
            }
        })
        // The quick gift's tips, asked for by sendQuickGift until the user turns them off
        helper.getRoomApi(IRevenue::class.java)?.observerQuickGiftTips(this, Observer { show ->
            if (show == true) com.dorvarex.girgir.revenui.QuickGiftTipsDialog().show(contextProxy.getContext())
        })
    }

    /**
     * The icon URL is urlPrefix followed by staticIcon. A null gift passes a null URL and
     * R.drawable.quick_gift_empty as the fallback drawable.
     */
    private fun showQuickGift(giftInfo: GiftInfo?) {
        Logger.info(getLogTag(), "showQuickGift")
        // quickGiftButton may be null before a layout is inflated; the call still passes it
        // through.
        GlideUtils.load(quickGiftButton, giftInfo?.let { it.urlPrefix + it.staticIcon }, R.drawable.quick_gift_empty)
        quickGiftButton?.visibility = View.VISIBLE
        helper.getRoomApi(IRevenue::class.java)?.stayStart()
    }

    /**
     * Re-run on every layout bind. OnClickExt.using is applied to fresh widget instances, and each
     * one gets its own listener.
     */
    private fun initView() {
        updateBar()
        updateMuteIcon()

        moreButton?.let {
            OnClickExt.using(it) {
                val dialog = MoreSettingDialog()
                dialog.setLivingMainView(contextProxy.getLivingMainView())
                dialog.setComponent(this)
                dialog.setSeatPos(contextProxy.getMySeatPos())
                dialog.show(contextProxy.getContext())

                Axis.getService(IHiido::class.java)?.sendEvent("21602", "0003")
            }
        }

        quickGiftButton?.let {
            OnClickExt.using(it) {
                helper.getRoomApi(IRevenue::class.java)?.sendQuickGift()
            }
        }

        msgLayout?.let {
            OnClickExt.using(it) {
                val intent = Axis.getService(IIMChatService::class.java)
                intent?.showSessionDialog(contextProxy.getContext()!!)

                Axis.getService(IHiido::class.java)?.sendEvent("30901", "0002", unreadCount.toString())
            }
        }

        muteButton?.let {
            OnClickExt.using(it) {
                // Toggles first and reads back after, so the icon and the reported flag reflect
                // the new mute state.
                LiveExitHelper.liveRoom().toggleMute()
                updateMuteIcon()
                Axis.getService(IHiido::class.java)?.run {
                    // The second value is "1" if muted and "2" if not. The third is "1" when self
                    // is on mic, "2" when ILink reports linking, and "3" otherwise.
                    sendEvent("20701", "0027",
                            if (LiveExitHelper.liveRoom().isMuted()) "1" else "2",
                            if (isSelfOnMic()) {
                                "1"
                            } else if (helper.apiService(ILink::class.java)?.getIsLinkingData()?.value == true) "2" else "3"
                    )
                }
            }
        }

        // This empty listener is replaced inside updateBar once the apply count is positive.
        applyListLayout?.let {
            // 点击事件在 updateBar 中按申请数动态设置
            OnClickExt.using(it) {
            }
        }

        // A banned user only gets a toast; no media change is requested.
        micButton?.let {
            OnClickExt.using(it) {
                val link = helper.apiService(ILink::class.java)
                link?.let {
                    if (isBanned) {
                        ToastUtil2.show(R.string.anchor_mic_forbidden)
                    } else {
                        // The icon is flipped right away, before the media change completes.
                        // updateBar draws the opposite mapping for the same flag, so a click shows
                        // the state the user is switching to.
                        micButton?.setImageResource(if (isMicOpen) {
                            R.drawable.bottom_open_mic
                        } else {
                            R.drawable.bottom_close_mic
                        })
                        val isCameraOn = it.getIsCameraOpen(AuthManager.getUid())

                        // Request mapping: mic open with camera on gives 2, mic open with camera
                        // off gives 3, mic closed with camera on gives 0, and mic closed with
                        // camera off gives 1.
                        it.changeLiveMediaTypeAlone(
                                if (isMicOpen) {
                                    if (isCameraOn) 2 else 3
                                } else {
                                    if (isCameraOn) 0 else 1
                                }) { mediaType ->
                            if (mediaType == 3) {
                                // When the mic is closed and music is playing, the local audio
                                // stream is kept running with audio source type 1. Otherwise the
                                // stream is stopped and the mic volume sync is turned off.
                                val roomMusicPlayApi = Axis.getService(IRoomMusicPlayApi::class.java)
                                if (roomMusicPlayApi != null && roomMusicPlayApi.isMusicPlaying) {
                                    LiveExitHelper.liveRoom().broadcastApi()?.setAudioSourceType(1)
                                    LiveExitHelper.liveRoom().broadcastApi()?.stopLocalAudioStream(false)
                                } else {
                                    LiveExitHelper.liveRoom().broadcastApi()?.stopLocalAudioStream(true)
                                    it.synMicVolume(false)
                                }
                            } else if (mediaType == 1 || mediaType == 0) {
                                // Results 0 and 1 (requested when the mic was closed) restart the
                                // local stream with audio source type 2 and turn the volume sync
                                // on. Result 2 takes neither branch.
                                LiveExitHelper.liveRoom().broadcastApi()?.setAudioSourceType(2)
                                LiveExitHelper.liveRoom().broadcastApi()?.stopLocalAudioStream(false)
                                it.synMicVolume(true)
                            }
                        }
                        ToastUtil2.show(R.string.switch_to_mike_mode)
                        VideoReporter.reportMicClick()
                    }
                }
            }
        }

        // Builds the dialog fresh on each click. The beauty item always opens; the sticker item
        // opens only when BooleanUtil.hasPermission() is true and otherwise shows a record-audio
        // permission toast.
        emojiButton?.let {
            OnClickExt.using(it) {
                CommonBottomDialog.Builder(contextProxy.getContext()!!)
                        .addItem(ResourceUtil.getString(R.string.beauty_setting), object : ButtonItem.OnClickListener {
                            override fun onClick() {
                                Axis.getService(IVideoBeautyService::class.java)?.getBeautyApi()?.showBeautyFragment(contextProxy.getContext()!!)
                            }
                        })
                        .addItem(ResourceUtil.getString(R.string.sticker_setting), object : ButtonItem.OnClickListener {
                            override fun onClick() {
                                // The preview is marked as shown only after the sticker fragment
                                // is actually requested.
                                if (BooleanUtil.hasPermission()) {
                                    Logger.info(getLogTag(), "showStickerFragment")
                                    Axis.getService(IVideoBeautyService::class.java)?.getStickerApi()?.showStickerFragment(contextProxy.getContext()!!)
                                    BeautyPreviewFragment.markStickerPreviewShown()
                                } else {
                                    ToastUtil2.show(R.string.permission_setting_record_audio_error_tip)
                                }
                            }
                        })
                        .build()
                        .show()
            }
        }

        // Both show and hide report the view width, so the input end constraint is recomputed
        // either way.
        quickGiftTop?.setViewListener(object : QuickGiftView.ViewListener {
            override fun onShow(width: Int) {
                changeInputEndToStart(width)
            }

            override fun onHide(width: Int) {
                changeInputEndToStart(width)
            }
        })

        // The free cooldown gift view only signals the send. Sending itself goes through the
        // revenue API.
        freeCdGiftView?.setListener(object : FreeCdGiftView.ViewListener {
            override fun sendGift() {
                helper.getRoomApi(IRevenue::class.java)?.sendFreeCdGift()
            }
        })

        giftSvgView?.let {
            OnClickExt.using(it) {
                helper.getRoomApi(IRevenue::class.java)?.refreshGiftList()
            }
        }
    }

    /**
     * The muted state maps to bottom_open_voice_new_2 and the unmuted state to
     * bottom_close_voice_new; the mute click relies on this mapping after toggling.
     */
    private fun updateMuteIcon() {
        muteButton?.setImageResource(if (LiveExitHelper.liveRoom().isMuted()) {
            R.drawable.bottom_open_voice_new_2
        } else {
            R.drawable.bottom_close_voice_new
        })
    }


    // 根据礼物按钮宽度调整输入框的 end 约束
    private fun changeInputEndToStart(quickGiftWidth: Int) {
        // In blindDateType2 the input width is handled by the global-layout listener in updateBar
        // instead of by constraints.
        val seatType = helper.apiService(ILink::class.java)?.seatTypeData?.value
        if (seatType != null && seatType == SeatListView.blindDateType2()) {
            // 该模式下不调整输入框
        } else {
            // Threshold example: with emoji and more both visible it is
            // dp2px(36)+dp2px(44)+dp2px(44), which is 124dp in pixels. With both hidden it drops
            // to 36dp.
            var maxSpreadWidth = DimensUtils.dp2px(36f)
            if (emojiButton?.visibility == View.VISIBLE)
                maxSpreadWidth += DimensUtils.dp2px(44f)
            if (moreButton?.visibility == View.VISIBLE)
                maxSpreadWidth += DimensUtils.dp2px(44f)
            Logger.info(getLogTag(), "changeInputEndToStart,maxSpreadWidth:$maxSpreadWidth,quickGiftWidth:$quickGiftWidth")
            // A narrow gift view lets the input reach the more button; a wide one stops the input
            // at the gift view's start.
            val endTargetId = if (quickGiftWidth < maxSpreadWidth) { // 礼物按钮宽<设定阈值
                R.id.bottom_more    // 輸入框end设成更多按钮
            } else {    // 礼物按钮的宽度已经大于设定阈值
                R.id.bottom_quick_gift_top // 输入框end设成礼物按钮
            }
            // The cast expects the input bar to sit directly inside a ConstraintLayout.
            val lp = inputBar?.layoutParams as ConstraintLayout.LayoutParams
            // Layout params are reassigned only when the target changes, which avoids a relayout
            // on every show or hide.
            if (lp.endToStart != endTargetId) {
                lp.endToStart = endTargetId
                inputBar?.layoutParams = lp
            }
        }
    }

    /**
     * A null argument leaves the stored flag as it is, so refreshPanel and the LiveData observers
     * only re-render from state that is already stored.
     */
    override fun updateBar(isMicOpen: Boolean?, isMicBan: Boolean?) {
        Logger.info(getLogTag(), "updateBar")
        isMicOpen?.let { this.isMicOpen = it }
        isMicBan?.let { isBanned = it }

        // Mic visibility follows tookMic (the linking LiveData), not isMicOpen.
        micButton?.visibility = if (tookMic) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Mic open shows bottom_close_mic, and mic closed shows bottom_open_mic.
        micButton?.setImageResource(if (this.isMicOpen) {
            R.drawable.bottom_close_mic
        } else {
            R.drawable.bottom_open_mic
        })

        // 多人房：有特殊角色或在麦上时显示更多按钮
        if(helper.apiService(ILink::class.java)?.seatTypeData?.value == SeatListView.multiSeatType3()) {
            // In multiSeatType3, more appears for a special role or for self on mic. The other
            // non-blindDateType2 branch uses tookMic instead of isSelfOnMic.
            moreButton?.visibility = if ( hasSpecialRole() ||  isSelfOnMic() ) View.VISIBLE else View.GONE
        }
        // 其他房型
        else if (helper.apiService(ILink::class.java)?.seatTypeData?.value != SeatListView.blindDateType2()) {
            // Here more is hidden only when the user has no special role and is not linking.
            moreButton?.visibility = if (!hasSpecialRole() && !tookMic) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        // 相亲房
        else {
            // 是否有特殊角色
            if (hasSpecialRole()) {
                moreButton?.visibility = View.VISIBLE
            } else {
                if (tookMic) {// 正在连麦
                    moreButton?.visibility = View.VISIBLE
                } else {
                    moreButton?.visibility = View.GONE
                }
            }
            // The listener is needed because the button's position is only known after layout. It
            // removes itself on the first callback, and each updateBar call in this room type adds
            // a new one.
            moreButton?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    moreButton?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    // Under RTL the button's right edge is used and otherwise its left edge, and
                    // that value is compared against 182dp.
                    val moreRight = if (RtlUtil.isRtl()) moreButton!!.right else moreButton!!.left
                    // For example, a left edge at 200dp is past 182dp, so the input is fixed at
                    // 162dp. At 150dp the width becomes 0, which a ConstraintLayout child treats
                    // as filling its constraints.
                    val isMoreExpanded = moreRight > DimensUtils.dp2px(182f)
                    val layoutParams = inputBar?.layoutParams
                    if(isMoreExpanded) {// 当更多按钮右边展开时，输入框显示部分长度
                        layoutParams?.run {
                            width = DimensUtils.dp2px(162f)
                        }
                    }else{
                        layoutParams?.run {
                            width = 0
                        }
                    }
                    Logger.info(getLogTag(),"updateBar,mInputView width:${layoutParams?.width}")
                    inputBar?.layoutParams = layoutParams
                }
            })
        }

        // Keeps the up/down link component's button in step with each bar refresh. Nothing happens
        // if that component is not loaded.
        componentManager.findLoadedComponent(IUpDownLinkComponent::class.java)?.updateLinkButtonStatus()

        // 申请上麦在右边展示数字
        helper.apiService(ILink::class.java)?.apply {
            // A plain viewer not on mic gets no apply list. The chat hint then reads has_mike
            // while linking and apply_mic otherwise.
            if (!hasSpecialRole()&&!isSelfOnMic()) {
                applyListLayout?.visibility = View.GONE
                val isLinking = getIsLinkingData()?.value
                val applyText = if (isLinking.isTrue()) {
                    ResourceUtil.getString(R.string.has_mike)
                } else {
                    ResourceUtil.getString(R.string.apply_mic)
                }
                inputBar?.updateChatHint(applyText)
            } else {
                var visibility = View.GONE

                applyListLayout?.run {
                    if (hasSpecialRole()|| isSelfOnMic()) {
                        // A missing room data value or count is treated as 0, which keeps the
                        // apply layout hidden.
                        val allApplyCount = linkRoomData?.value?.allApplyCount?:0
                        if(allApplyCount > 0) {
                            // For example, 5 shows "5" and 120 shows "99+". The click listener
                            // opening the apply dialog is attached only while the count is
                            // positive.
                            applyNumText?.text = if(allApplyCount > 99)"99+" else allApplyCount.toString()
                            applyListLayout?.let {
                                // The listener is set again on each refresh with a positive count,
                                // replacing the empty one from initView.
                                OnClickExt.using(it) {// 得动态设置点击事件
                                    livingMainView?.showApplyDialog("1", null)
                                }
                            }

                            visibility = View.VISIBLE
                        }
                    }
                    this.visibility = visibility
                }
            }
        }
    }

    /**
     * The dialog dismisses only on a non-empty password. An empty result leaves it open with no
     * toast.
     */
    override fun showSetupRoomPwdDialog() {
        val dialog = RoomLockToggleDialog()
        dialog.setMode(RoomLockToggleDialog.MODE_EDIT)
        // Only a success toast is shown here; the dialog's callback delivers just the password
        // string.
        dialog.setCallback { password: String ->
            if (!TextUtils.isEmpty(password)) {
                ToastUtil2.show(ResourceUtil.getString(R.string.lock_success))
                dialog.dismiss()
            }
        }
        dialog.show(contextProxy.attachedActivity() as FragmentActivity)
    }

    /**
     * Unlocking waits for confirmation and then calls the view model with the current sid; the
     * callback receives a boolean success flag.
     */
    override fun showUnlockRoomDialog() {
        CommonDialog.Builder()
                .title(ResourceUtil.getString(R.string.room_unlock))
                .content(ResourceUtil.getString(R.string.confirm_unlock))
                .confirmText(ResourceUtil.getString(R.string.confirm_room_unlock))
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        viewModel?.unlockRoom(getSid()) {
                            // The request can finish after the component is destroyed, so the
                            // result toast is skipped in that case.
                            if (isDestroyed()) {
                                Logger.info(getLogTag(), "unlock room call back, but host is destroyed, ignored.")
                            } else {
                                if (it) {
                                    ToastUtil2.show(R.string.confirm_unlock_success)
                                } else {
                                    ToastUtil2.show(R.string.confirm_unlock_failure)
                                }
                            }
                        }
                    }
                })
                .build().show(contextProxy.attachedActivity() as FragmentActivity)
    }

    override fun layoutId() = R.layout.video_live_room_bottom_fragment

    /**
     * Called on every layout bind. It stops any running animation and clears the old callback
     * before loading, so rebinding does not stack playbacks.
     */
    private fun playVideoChatIcon() {
        giftSvgView?.run {
            if (isAnimating) {
                stopAnimation(true)
            }
            setCallback(null)
            visibility = View.VISIBLE
            // loops = 0 makes SVGAImageView repeat the animation without end.
            loops = 0
            SvgaUtil.load(this, "video_chat_icon.svga")
        }
    }

    /**
     * Registration is keyed by the interface class, which is how
     * findLoadedComponent(IRoomBottomPanelComponent::class.java) locates this instance.
     */
    override fun attachToManager(componentMngr: IComponentManager?) {
        componentMngr?.addLoadedComponent(IRoomBottomPanelComponent::class.java, this)
    }

    /**
     * Removal uses the same interface key as attachToManager.
     */
    override fun detachFromManager(componentMngr: IComponentManager?) {
        componentMngr?.removeUnloadedComponent(IRoomBottomPanelComponent::class.java)
    }

    @JvmName("componentLogTag")
    private fun getLogTag(): String {
        return "RoomBottomPanelComponent"
    }

    override val logTag: String
        get() = getLogTag()

    override fun tagName() = getLogTag()

    /**
     * Re-renders with the stored flags, since both updateBar arguments default to not changing
     * them.
     */
    override fun refreshPanel() = updateBar()

    /** The room's API of [apiClass] (its gifts, its live platform), as the room hands it out. */
    private fun <T : IBaseApi> IComponentHelper<IRoomContextProxy>.getRoomApi(apiClass: Class<T>): T? =
        getContextProxy().getRoomApi(apiClass)?.let { apiClass.cast(it) }

    /**
     * Gives the sticker API a selector that neither restores the last enabled state nor saves
     * locally. The last chosen sticker is tracked only through LastStickerStore.
     */
    private fun setupStickerSelector() {
        Axis.getService(IVideoBeautyService::class.java)?.getStickerApi()?.setStickerSelector(contextProxy.getContext() as FragmentActivity, object : DefaultBeautySelector() {
            override fun recoverLastEnable(): Boolean {
                return false
            }

            override fun needSave2Local(): Boolean {
                return false
            }

            override fun getLastShowStickerName(): String {
                return LastStickerStore.getLastStickerName()
            }

            // The condition reads as (id == -1) or a non-empty filePath. Only a non-empty path is
            // applied and stored; an id of -1 with an empty path does nothing. Any other selection
            // downloads the last stored sticker by name.
            override fun onSelected(data: BeautyFile) {
                if (null != data && data.id == -1 || !TextUtils.isEmpty(data?.filePath)) {
                    val path = data?.filePath ?: ""
                    if (!TextUtils.isEmpty(path)) {
                        Axis.getService(IVideoBeautyService::class.java)?.setStickerPath(path)
                        LastStickerStore.setLastStickerName(path)
                        LastStickerStore.setLastStickerId(data?.id ?: 0)
                    }
                } else {
                    Axis.getService(IVideoBeautyService::class.java)?.getStickerApi()?.downloadStickerFromName(LastStickerStore.getLastStickerName())
                }
            }

            // The default is the first file whose id and name both match the stored sticker. If
            // none match, null is returned.
            override fun findDefault(beautyFiles: MutableList<BeautyFile>): BeautyFile? {
                for (template in beautyFiles) {
                    if (template.id == LastStickerStore.getLastStickerId()
                            && template.name == LastStickerStore.getLastStickerName()) {
                        return template
                    }
                }
                return null
            }
        })
    }

}
