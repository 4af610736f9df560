/*
 * Shows a bottom sheet of moderation actions (report, block, mute, kick, cancel) for one room
 * user, choosing which actions appear by whether the viewer is that user, a room admin, or an
 * ordinary member. Callers must call setParams and setCallbacks before the view is created,
 * because onViewCreated reads userId, isOwner and the listener once to decide which buttons
 * appear. Block state comes from IFollowService as per-user SafeLiveData, and mute state comes
 * from the listener; both are observed to relabel their buttons. Each action checks the network,
 * sends an event through IHiido, hands the work to a service or the listener, and closes the
 * sheet; kicks go through a confirmation dialog first.
 */
package com.duowan.voice.room.roomuserinfo.ui.usercard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.axis.AxisServices
import app.log.LogFacade
import auth.IdGenerator
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.room.roomuserinfo.entities.ChatRoomCommonConfig
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IFollowService
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.live.LiveCallback
import tv.athena.util.NetworkUtils

class PermissionOperateDialog : BaseBottomSheetDialog() {
    /**
     * Returned by getDialogTag and used as the log tag throughout.
     */
    private var tag = "PermissionOperateDialog"

    private var listener: OperateListener? = null
    /**
     * Zero means no target was set, and setupButtons then attaches no click handlers at all.
     */
    private var userId: Long = 0L
    /**
     * True when the target is the room owner; for an admin viewer this hides the mute button.
     */
    private var isOwner: Boolean = false
    /**
     * Chooses the kick path: KTV rooms hand the kick to kickCallback, other rooms to
     * listener.kickUser.
     */
    private var businessType: BusinessType = BusinessType.LIVE_ROOM_KTV_1_3
    private var sessionId: Long = 0L
    private var isVideoRoom: Boolean = false
    /**
     * Receives the target user id and the kick length in seconds; it is only invoked for KTV
     * rooms.
     */
    private var kickCallback: ((Long, Int) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.layout_dialog_permission_operate, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupButtons()
        // Observers are attached after the buttons are set up, so each update overwrites the label
        // text the layout supplies.
        observeBlockStatus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeBlockStatus() {
        // The dialog is the LifecycleOwner, so this subscription ends with the dialog's lifecycle.
        getBlockStatusData().observe(this, Observer { isBlock ->
            updateBlockText(isBlock)
        })
        // Mute state is supplied by the host; with no listener the mute label keeps its layout
        // text.
        listener?.observerBannedStatus(this) { isBanned ->
            updateBannedText(isBanned)
        }
    }

    private fun updateBlockText(isBlock: Boolean?) {
        // True shows the unblock string, while false or null shows the block string.
        requireView().findViewById<TextView>(R.id.operate_block).text =
            getString(if (isBlock == true) R.string.room_sunblock else R.string.room_sblock)
    }

    private fun updateBannedText(isBanned: Boolean?) {
        requireView().findViewById<TextView>(R.id.operate_banned).text =
            getString(if (isBanned == true) R.string.room_sspeaknow else R.string.room_sdontspeak)
    }

    private fun setupButtons() {
        // Without a target user, the buttons keep their layout visibility and get no click
        // listeners, so tapping them does nothing.
        if (userId == 0L) {
            return
        }

        when {
            // On one's own card, report, block and mute are hidden and no kick options are set up.
            userId == IdGenerator.getUid() -> {
                requireView().findViewById<TextView>(R.id.operate_banned).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.operate_block).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.operate_report).visibility = View.GONE
            }
            // A null listener counts as not admin and falls through to the ordinary-member branch.
            listener?.getMeIsAdmin() == true -> {
                // 自己是房间管理员
                if (isOwner) {
                    requireView().findViewById<TextView>(R.id.operate_banned).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.operate_banned).visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.operate_block).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.operate_report).visibility = View.VISIBLE
                // Kick options are configured only in this admin branch.
                setupKickOptions()
            }
            else -> {
                // 自己是房间普通用户
                requireView().findViewById<TextView>(R.id.operate_banned).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.operate_block).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.operate_report).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.operate_report).onClick {
            LogFacade.info(getDialogTag(), "click report")
            AxisServices.getService(IHiido::class.java)
                ?.sendEvent("21001", "0007", userId.toString(), "", "2")

            // When offline, the tap shows a toast and closes the sheet without opening the report
            // dialog.
            if (!NetworkUtils.isNetworkAvailable(tv.athena.util.AppContextHolder.getAppContext())) {
                ToastUtils.showShortToast(ResourceUtils.getString(R.string.network_error))
                dismissAllowingStateLoss()
                return@onClick
            }
            // The report dialog needs the host activity, so a detached dialog just closes. The
            // third argument is 2 for video rooms and 1 otherwise.
            activity?.let { dependency ->
                AxisServices.getService(IOrderPunish::class.java)?.showLiveReportDialog(
                    dependency,
                    userId,
                    if (isVideoRoom) 2 else 1,
                    sessionId
                )
            }
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.operate_block).onClick {
            LogFacade.info(getDialogTag(), "click block,current status = ${getBlockStatusData().value}")

            // While the block status is still null, no event is sent and nothing changes, but the
            // sheet still closes.
            getBlockStatusData().value?.let { isBlock ->
                if (getBlockStatusData().value == true) {
                    AxisServices.getService(IHiido::class.java)
                        ?.sendEvent("21001", "0006", userId.toString(), "", "6")
                } else {
                    AxisServices.getService(IHiido::class.java)
                        ?.sendEvent("21001", "0005", userId.toString(), "", "4")
                }

                if (!NetworkUtils.isNetworkAvailable(tv.athena.util.AppContextHolder.getAppContext())) {
                    ToastUtils.showShortToast(ResourceUtils.getString(R.string.network_error))
                    dismissAllowingStateLoss()
                    return@onClick
                }

                context?.let {
                    blockOrFollow(it)
                }
            }
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.operate_banned).onClick {
            LogFacade.info(getDialogTag(), "click banned")
            val properties = Property()
            // The business type's value is sent as the key9 property of the event.
            properties.putString("key9", businessType.value.toString() ?: "1")
            AxisServices.getService(IHiido::class.java)
                ?.sendEvent("20801", "0003", properties)
            if (!NetworkUtils.isNetworkAvailable(tv.athena.util.AppContextHolder.getAppContext())) {
                ToastUtils.showShortToast(ResourceUtils.getString(R.string.network_error))
                dismissAllowingStateLoss()
                return@onClick
            }
            // The listener performs the mute toggle; the dialog only forwards the user id.
            listener?.bannerOperate(userId)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.operate_cancel)?.onClick {
            dismissAllowingStateLoss()
        }
    }

    private fun setupKickOptions() {
        val kickOptions = listOf(
            requireView().findViewById<TextView>(R.id.kick_user_option_1),
            requireView().findViewById<TextView>(R.id.kick_user_option_2)
        )
        val intervals = getKickIntervals()
        // One shared handler reads the hour count from the tapped view's tag. If the target is an
        // admin or the owner, the tap shows a failure toast and closes the sheet instead of asking
        // for confirmation.
        val clickListener = View.OnClickListener {
            if (listener?.getIsAdminOrOwner(userId) == true) {
                ToastUtils.showToastRes(R.string.kick_user_failed_tips)
                dismissAllowingStateLoss()
            } else {
                val hours = it.tag as Int
                showTwiceKickDialog(hours)
            }
        }

        // Only the first two configured intervals get a button. With intervals [1, 24, 72],
        // indexes 0 and 1 fill the two options, and index 2 returns from setupKickOptions. An
        // empty array leaves both options untouched.
        intervals
            .takeIf { it.isNotEmpty() }
            ?.apply {
                forEachIndexed { index, kickInterval ->
                    if (index > 1) {
                        return@setupKickOptions
                    }

                    kickOptions[index].apply {
                        visibility = View.VISIBLE
                        text = String.format(ResourceUtils.getString(R.string.kick_user_text), kickInterval)
                        // Inside apply, tag resolves to the TextView's own tag, which the click
                        // handler casts back to Int.
                        tag = kickInterval
                        setOnClickListener(clickListener)
                    }
                }
            }
    }

    private fun getKickIntervals(): IntArray {
        // A missing config or a missing interval list yields an empty array, so no kick option is
        // shown.
        return AppConfigV2.getConfig(AppConfigKey.CHAT_ROOM_COMMON_CONFIG, ChatRoomCommonConfig::class.java)
            ?.kickUserTimeIntervals ?: IntArray(0)
    }


    /**
     * A false status calls blockClick. Any other value calls follow with false; the click handler
     * only gets here after checking that the status is non-null, so that value is true.
     */
    private fun blockOrFollow(context: Context) {
        val isBlock = getBlockStatusData().value
        val cid = sessionId
        if (isBlock == false) {
            AxisServices.getService(IFollowService::class.java)?.blockClick(userId, context, cid)
        } else {
            AxisServices.getService(IFollowService::class.java)?.follow(false, userId, cid)
        }
    }

    private fun showTwiceKickDialog(hours: Int) {
        // The configured hours become seconds for both kick paths; for example, 24 hours gives 24
        // * 60 * 60 = 86400.
        val seconds = hours * 60 * 60
        CommonDialog.Builder().content(
            String.format(
                ResourceUtils.getString(R.string.twice_kick_user_tips),
                hours
            )
        )
            .confirmText(ResourceUtils.getString(R.string.ok))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    // KTV rooms close the sheet first and leave the kick and any feedback to
                    // kickCallback. Other rooms call listener.kickUser with kickMic "2", and close
                    // the sheet only when the callback reports failure or success.
                    if (businessType.isKtvRoom()) {
                        dismissAllowingStateLoss()
                        kickCallback?.invoke(userId, seconds)
                    } else {
                        listener?.kickUser(userId, seconds, "2", object : LiveCallback {
                            override fun onFailed() {
                                ToastUtils.showToastRes(R.string.kick_user_failed)
                                dismissAllowingStateLoss()
                            }

                            override fun onSuccess() {
                                LogFacade.info(getDialogTag(), "click user succeed!")
                                ToastUtils.showToastRes(R.string.kick_user_success)
                                dismissAllowingStateLoss()
                            }
                        })
                    }
                }
            }).build().show(this)
    }


    /**
     * Returns this so the call can be chained after construction; it must run before the view is
     * created, since setupButtons reads these values only once.
     */
    fun setParams(uid: Long, businessType: BusinessType, sid: Long, isVideoRoom: Boolean, owner: Boolean): PermissionOperateDialog {
        this.userId = uid
        this.isOwner = owner
        this.businessType = businessType
        this.sessionId = sid
        this.isVideoRoom = isVideoRoom
        LogFacade.info(getDialogTag(), "uid$uid businessType$businessType sid$sid isVideoRoom$isVideoRoom")
        return this
    }

    /**
     * kickCallback defaults to null, in which case a confirmed KTV kick only closes the sheet.
     */
    fun setCallbacks(listener: OperateListener?, kickCallback: ((Long, Int) -> Unit)? = null) {
        this.listener = listener
        this.kickCallback = kickCallback
    }

    private fun setupViews() {

    }

    override fun getDialogTag(): String = tag

    /**
     * Without IFollowService a new empty SafeLiveData is returned. The label then shows the block
     * text and the block button sends nothing.
     */
    private fun getBlockStatusData(): SafeLiveData<Boolean> =
        AxisServices.getService(IFollowService::class.java)?.getBlockStatusData(userId) ?: SafeLiveData()

    /**
     * Implemented by the host room: the dialog forwards mute, kick and admin checks here and keeps
     * no moderation state of its own.
     */
    interface OperateListener {
        fun bannerOperate(userId: Long)
        // time is the kick length in seconds; this dialog always passes "2" as kickMic.
        fun kickUser(userId: Long, time: Int, kickMic: String, callback: LiveCallback?)
        fun getMeIsAdmin(): Boolean
        fun getIsAdminOrOwner(uid: Long): Boolean
        fun observerBannedStatus(owner: LifecycleOwner, observer: Observer<Boolean>)
    }
}
