/*
 * Drives the live room's header bar. After the content view is ready it wires click handling on
 * the close button, host info, notice and rank entries. It also fills in the room id, title,
 * popularity, lock icon and day rank score when the update methods are called. The view model is
 * fetched in onInitView, while the views are bound from onContentReady, and every view model use
 * is a safe call, so a missing view model skips that work. Join-room and start-live events arrive
 * through SlyBus, which the component joins in onContentReady and leaves in onDestroy; each event
 * loads the room notice and shows the channel info.
 */
package com.dorvarex.girgir.components.roomheadercomponent

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.components.AbsRoomComponent
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.components.publicscreen.IRoomPublicScreenComponent
import com.dorvarex.girgir.components.redenvelope.IRedEnvelopeComponent
import com.dorvarex.girgir.components.roomheadercomponent.roomnotice.IRoomNotice
import com.dorvarex.girgir.components.roomheadercomponent.roomnotice.RoomNoticeDialog
import com.dorvarex.girgir.commonresource.util.NumberFormatUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.util.TypefaceUtil
import com.dorvarex.girgir.game.micseatgame.MicSeatHatGamingView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.revenue.api.rank.IRankUIService
import com.dorvarex.girgir.video.events.JoinRoomEvent
import com.dorvarex.girgir.video.events.StartLiveEvent
import com.dorvarex.girgir.video.living.dialog.BackCheckDialog
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.webview.api.IWebViewService
import com.syroren.im._internals.log.Log
import com.jxinsurance.tcqianshou.R
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.live.api.IDataCallback
import tv.athena.util.NetworkUtils
import com.yy.liveplatform.proto.nano.LpfChannel

/**
 * Registers itself in the component manager under IRoomHeaderComponent, so other components reach
 * its update methods through that interface key.
 */
class RoomHeaderComponent(helper: IComponentHelper<IRoomContextProxy>, priority: Int, isInitOnRegistry: Boolean = true, containerId: Int) : AbsRoomComponent(helper, priority, isInitOnRegistry, containerId), View.OnClickListener, IRoomHeaderComponent {

    /**
     * Scoped to the attached fragment, so every lookup of this class through ViewModelProviders on
     * that fragment gets the same instance; it stays null until onInitView runs.
     */
    private var roomHeaderViewModel: RoomHeaderViewModel? = null

    override fun onContentReady() {
        SlyBus.register(this)
        bindViews()
    }

    override fun onInitView() {
        // The !! throws if the component is initialized while no fragment is attached.
        roomHeaderViewModel = ViewModelProviders.of(contextProxy.attachedFragment()!!).get(RoomHeaderViewModel::class.java)
        Log.i(clearLifecycleRef(), "onViewCreated() component mViewModel: $roomHeaderViewModel")
        inflateContent()
    }

    /**
     * Fetches the room notice and posts it to the public screen, prefixed by the notice title
     * string and a newline. Nothing is posted when the status is not IRoomNotice.SUCCEED, when the
     * content is null or blank, or when the room was resumed from the mini window. Failures are
     * only logged.
     */
    private fun loadNotice() {
        roomHeaderViewModel?.getNotice(
                object : IDataCallback<LpfChannel.GetNoticeResp> {
                    override fun onDataLoaded(result: LpfChannel.GetNoticeResp) {
                        val resumeFromMini = LiveExitHelper.getInstance().isResumeFromMini()
                        Logger.info(clearLifecycleRef(), "on room notice loaded. resumeFromMini = $resumeFromMini, result = $result.")
                        if (result.status == IRoomNotice.SUCCEED && result.content != null) {
                            val content = result.content
                            // For example, content of two spaces trims to empty and returns here,
                            // so no empty notice reaches the public screen.
                            if (resumeFromMini || content.trim().isEmpty()) {
                                return
                            }

                            componentManager
                                    .whenItLoaded(IRoomPublicScreenComponent::class.java) { component ->
                                        component.sendPublicScreenMsg(10, ResourceUtil.getString(R.string.xx_room_notice) + "\n" + result.content)
                                    }
                        }

                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        Logger.info(clearLifecycleRef(), "get room notice failed. errorCode = $errorCode, desc = $desc")
                    }
                })
    }

    private fun inflateContent() {

    }

    /**
     * Every lookup goes through wrapperView with safe calls, so nothing is bound while the wrapper
     * view is absent. The lock view is not bound here, because updateLockStatus attaches and
     * removes its listener.
     */
    private fun bindViews() {
        wrapperView?.findViewById<ImageView>(R.id.living_room_header_iv_close)?.setOnClickListener(this)
        wrapperView?.findViewById<ConstraintLayout>(R.id.living_room_header_host_info)?.setOnClickListener(this)

        wrapperView?.findViewById<TextView>(R.id.living_room_header_notice)?.setOnClickListener(this)
        wrapperView?.findViewById<TextView>(R.id.living_room_header_rank_entrance)?.setOnClickListener(this)
        wrapperView?.findViewById<TextView>(R.id.living_room_header_rank_entrance)?.typeface = TypefaceUtil.getTypeface("DINCond-Black.otf")
        // The rank entrance gets a custom typeface, a 6 dp gap between icon and text, and the rank
        // icon on its left.
        wrapperView?.findViewById<TextView>(R.id.living_room_header_rank_entrance)?.compoundDrawablePadding = DensityUtil.dp2px(6)

        wrapperView?.findViewById<TextView>(R.id.living_room_header_rank_entrance)?.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.drawable.ic_enter_rank), null, null, null)
        // Hands the hat game status view the living main view before the context proxy checks the
        // game status view.
        wrapperView?.findViewById<MicSeatHatGamingView>(R.id.mic_seat_hat_game_status_view)?.setMainView(contextProxy.getLivingMainView())
        contextProxy?.checkGameStatusView()

    }

    override fun attachToManager(componentManager: IComponentManager?) {
        componentManager?.addLoadedComponent(IRoomHeaderComponent::class.java, this)
    }

    /**
     * Removes the same interface key that attachToManager added.
     */
    override fun detachFromManager(componentManager: IComponentManager?) {
        componentManager?.removeUnloadedComponent(IRoomHeaderComponent::class.java)
    }

    /**
     * One listener serves all header views and dispatches on view id; a null view or an unknown id
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            // Reachable only while updateLockStatus has shown the lock and set this component as
            // its listener.
            R.id.living_room_header_room_lock -> {
                ToastUtil2.showToast(ResourceUtil.getString(R.string.room_hint_password))
            }

            R.id.living_room_header_iv_close -> {
                // Sends an analytics event, then asks the user to confirm leaving.
                Axis.getService(IHiido::class.java)?.sendEvent("20701", "0020")
                showBackCheckDialog()
            }

            R.id.living_room_header_rank_entrance -> {
                contextProxy.getContext()?.run {
                    val liveRoomInfo = (contextProxy.getRoomApi(ILiveMidPlatform::class.java) as? ILiveMidPlatform)?.watchApi?.liveRoomInfo
                    val sid = liveRoomInfo?.channelInfo?.sid
                            ?: 0L
                    // The last argument is 1 when the room's business type equals
                    // SeatListView.getBzType(), and 2 otherwise.
                    Axis.getService(IRankUIService::class.java)?.showRoomRankDialog(this, sid, if (liveRoomInfo?.liveBzType == SeatListView.getBzType()) {
                        1
                    } else {
                        2
                    })

                }
            }

            R.id.living_room_header_notice -> {
                showRoomNotice()
            }

            R.id.living_room_header_host_info -> {

                // The !! throws if the context is gone. With no network, only a retry toast is
                // shown.
                if (!NetworkUtils.isNetworkAvailable(contextProxy.getContext()!!)) {
                    ToastUtil2.showToast(R.string.string_network_retry)
                } else {
                    try {
                        // The config holds a JSON object whose roomInfoUrl field is opened in a
                        // web view, and a missing field yields an empty URL. Malformed JSON or a
                        // failed cast of the attached activity lands in the catch and is only
                        // logged.
                        var urlConfig = AppConfigV2.getString(AppConfigKey.LIVEROOM_URLS_CONFIG)
                        if (urlConfig != null && !TextUtils.isEmpty(urlConfig)) {
                            val jsonObject = JSONObject(urlConfig)
                            urlConfig = jsonObject.optString("roomInfoUrl", "")

                            val iWebViewComponent = Axis.getService(IWebViewService::class.java)
                            iWebViewComponent?.openWebView(contextProxy.attachedActivity() as Activity, urlConfig)
                            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0025")

                        }
                    } catch (e: Exception) {
                        Logger.info(clearLifecycleRef(), "LIVEROOM_URLS_CONFIG error" + e)
                    }
                }

            }

        }
    }

    /**
     * Passes the new-user gift data from the red envelope component, if one is found, and a
     * callback that refreshes that data through the same component.
     */
    override fun showBackCheckDialog() {
        BackCheckDialog().withGift(findComponent(IRedEnvelopeComponent::class.java)?.getNewUserGiftData(), {
            findComponent(IRedEnvelopeComponent::class.java)?.updateNewUserGiftData()
        }).show(contextProxy.getContext())
    }

    /**
     * The dialog reads and writes the notice through the view model and gets host status from
     * LiveExitHelper. The !! throws if no fragment is attached.
     */
    private fun showRoomNotice() {
        RoomNoticeDialog().setCallback(object : RoomNoticeDialog.Callback {
            override fun setNotice(content: String, callback: IDataCallback<LpfChannel.SetNoticeResp>) {
                roomHeaderViewModel?.setNotice(content, callback)
            }

            override fun getNotice(callback: IDataCallback<LpfChannel.GetNoticeResp>?) {
                roomHeaderViewModel?.getNotice(callback)
            }

            override fun isHost(): Boolean {
                return LiveExitHelper.getInstance().isHost()
            }

        }).show(contextProxy.attachedFragment()!!)
    }

    /**
     * Returns the tag that every log call in this class uses.
     */
    override fun clearLifecycleRef(): String = "RoomHeaderComponent"

    /**
     * With a password the lock is shown and made clickable. Otherwise it is hidden and its
     * listener is cleared, so tapping the hidden view reaches no handler.
     */
    override fun updateLockStatus(hasRoomPassword: Boolean) {
        Log.i(clearLifecycleRef(), "updateLockStatus, hasRoomPassword = $hasRoomPassword")
        if (hasRoomPassword) {
            wrapperView?.findViewById<TextView>(R.id.living_room_header_room_lock)?.run {
                visibility = View.VISIBLE
            }
            wrapperView?.findViewById<TextView>(R.id.living_room_header_room_lock)?.run {
                setOnClickListener(this@RoomHeaderComponent)
            }
        } else {
            wrapperView?.findViewById<TextView>(R.id.living_room_header_room_lock)?.run {
                visibility = View.GONE
            }
            wrapperView?.findViewById<TextView>(R.id.living_room_header_room_lock)?.run {
                setOnClickListener(null)
            }
        }
    }

    /**
     * Negative values are ignored. Zero and above make the view visible, and the count is
     * formatted into string_room_popularity; for example, 1200 fills the format's integer slot
     * with 1200.
     */
    override fun updateRoomPopularity(roomPopularity: Int) {
        Log.i(clearLifecycleRef(), "updateRoomPopularity, roomPopularity = $roomPopularity")
        if (roomPopularity >= 0) {
            val tvRoomPopularity = wrapperView?.findViewById<TextView>(R.id.tv_room_popularity)
            if (wrapperView == null || tvRoomPopularity == null || tvRoomPopularity.visibility != View.VISIBLE) {
                wrapperView?.findViewById<TextView>(R.id.tv_room_popularity)?.run {
                    visibility = View.VISIBLE
                }
            }
            wrapperView?.findViewById<TextView>(R.id.tv_room_popularity)?.run {
                text = (String.format(ResourceUtil.getString(R.string.string_room_popularity),roomPopularity))
            }
        }
    }

    /**
     * The sid row and the day score observer are set up only for a positive sid. The title is
     * written in every case, so a sid of 0 still updates the title.
     */
    override fun updateChannelInfo(sid: Long, roomTitle: String) {
        Log.i(clearLifecycleRef(), "updateChannelInfo, sid = $sid, roomTitle = $roomTitle")
        if (sid > 0) {
            wrapperView?.findViewById<TextView>(R.id.tv_sid)?.run {
                visibility = View.VISIBLE
            }
            wrapperView?.findViewById<TextView>(R.id.tv_sid)?.run {
                text = (String.format(ResourceUtil.getString(R.string.sid), sid))
            }

            // The observer is bound to this component's lifecycle. Each new day score value is
            // formatted with NumberFormatUtil onto the rank entrance.
            roomHeaderViewModel?.getDayRankAllScore()?.observe(this@RoomHeaderComponent, Observer<Long> { t ->
                wrapperView?.findViewById<TextView>(R.id.living_room_header_rank_entrance)?.text = NumberFormatUtil.formatNumber(t)
            })

        }

        wrapperView?.findViewById<TextView>(R.id.living_room_header_host_info_name)?.text = roomTitle
    }


    /**
     * Invoked through the SlyBus binder. Both events reload the notice and show the room's info.
     */
    @MessageBinding
    fun onJoinRoomEvent(event: JoinRoomEvent) {
        loadNotice()
        showChannelInfo(event.sid)
    }

    @MessageBinding
    fun onStartLiveEvent(event: StartLiveEvent) {
        loadNotice()
        showChannelInfo(event.sid)
    }

    /** The room entered or started: its sid, title and day score. */
    private fun showChannelInfo(sid: Long) {
        // The title comes from the watch API's room info; with no platform API or no title, an
        // empty title is shown.
        val watchApi = (contextProxy.getRoomApi(ILiveMidPlatform::class.java) as? ILiveMidPlatform)?.watchApi
        updateChannelInfo(sid, watchApi?.liveRoomInfo?.channelInfo?.title.orEmpty())
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Pairs with the registration in onContentReady, so the bus stops delivering events to a
        // destroyed component.
        SlyBus.unregister(this)
    }

    override fun layoutId(): Int = 2131427738

}
