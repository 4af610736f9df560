/*
 * Shows a bottom sheet of moderation and seat actions for one user, whose uid reaches it through
 * the arguments that newInstance sets. Once the view exists, the services are resolved first.
 * initView then reads the uid, decides which actions are visible and wires their clicks. Last, the
 * block and ban states are queried and observed, so their labels follow the current values. Report
 * opens a separate list of reasons, block and ban go through the permission service, kick options
 * go through the view model, and the anchor and guest items invite users to link seats or remove
 * them. Most clicks close this sheet afterwards.
 */
package com.dorvarex.girgir.usercard.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.VClick
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.permission.IPermission
import com.dorvarex.girgir.usercard.IUserCard
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.jxinsurance.tcqianshou.R
import com.yy.hiidostatis.defs.obj.Property
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.live.api.callback.KickOutUserCallback
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

class PermissionOperateDialog : BaseBottomSheetDialog() {
    /**
     * These stay null until initViewModel runs in onViewCreated. Every use is a safe call, so a
     * missing service just skips that action.
     */
    private var viewModel: BlinddateViewModel? = null
    private var permission: IPermission? = null
    private var userCard: IUserCard? = null
    override var TAG = "PermissionOperateDialog"

    /**
     * 0 means there is no target, and initView stops before wiring anything.
     */
    private var uid: Long = 0

    private var watchApi: WatchComponentApi? = null

    private var link: ILink? = null
    /**
     * Returns null if called before onViewCreated.
     */
    fun getViewModel() = viewModel

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.usercard_fragment_operate_dialog, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters. initView reads the services resolved here and calls
        // permission.init(uid) before initStatusObservers sends its queries and attaches its
        // observers.
        initViewModel()
        initView()
        initStatusObservers()
    }

    private fun initStatusObservers(){
        // The queries go out first. The observers use this fragment as their lifecycle owner and
        // relabel the items whenever a result arrives.
        permission?.queryBannedStatus()
        permission?.queryBlockStatus()

        permission?.observerBlockStatus(this, Observer {
            // Only an explicit true shows the "on" label; false and null both show the "off"
            // label.
            requireView().findViewById<TextView>(R.id.operate_block).text = if (true == it) {
                getString(R.string.permission_dialog_user_block_on)
            } else {
                getString(R.string.permission_dialog_user_block_off)
            }
        })


        permission?.observerBannedStatus(this, Observer {
            requireView().findViewById<TextView>(R.id.operate_banned).text = if (true == it) {
                getString(R.string.permission_dialog_user_banned_on)
            } else {
                getString(R.string.permission_dialog_user_banned_off)
            }
        })
    }

    private fun initViewModel() {
        // The cast requires the host to be a FragmentActivity. The view model is scoped to that
        // activity, so this sheet shares its instance with the rest of the activity.
        viewModel = ViewModelProviders.of(context as FragmentActivity)[BlinddateViewModel::class.java]
        permission = LiveExitHelper.getInstance().getService(IPermission::class.java)
        userCard = viewModel?.getApi(IUserCard::class.java)
        watchApi = viewModel?.getApi(ILiveMidPlatform::class.java)?.getWatchApi()
        link = LiveExitHelper.getInstance().getService(ILink::class.java)
    }

    private fun initView() {
        // A missing argument and a uid of 0 both end setup here. That leaves the layout's default
        // visibility, no click handlers and no report dialog.
        uid = arguments?.getLong("UID") ?: 0L
        if (uid == 0L) return

        permission?.init(uid)

        // On the signed-in user's own card, banned, block and report are all hidden. For another
        // user in interactive mode, all three show, plus the kick options. Otherwise only block
        // and report show.
        if(uid == AuthManager.getMyUid()){
            requireView().findViewById<TextView>(R.id.operate_banned).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.operate_block).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.operate_report).visibility = View.GONE
        }else {
            if (viewModel?.isInteractive() == true) {
                requireView().findViewById<TextView>(R.id.operate_banned).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.operate_block).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.operate_report).visibility = View.VISIBLE
                initKickUserOptions()
            } else {
                requireView().findViewById<TextView>(R.id.operate_banned).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.operate_block).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.operate_report).visibility = View.VISIBLE
            }
        }

        // The items send report codes 0, 1, 2 or 6, 3 and 4. When liveBzType is 6, the third item
        // takes the content label and sends 6; otherwise it takes the language label and sends 2.
        // The type is read once here for the label and again on click for the code.
        commonDialog = CommonBottomDialog.Builder(context)
                .addItem(getString(R.string.permission_dialog_report_sexual), ButtonItem.OnClickListener { permission?.reportOperate(0) })
                .addItem(getString(R.string.permission_dialog_report_political), ButtonItem.OnClickListener { permission?.reportOperate(1) })
                .addItem(getString(if(watchApi?.liveRoomInfo?.liveBzType == 6) R.string.permission_dialog_report_inadvisable_content else R.string.permission_dialog_report_inadvisable_language), ButtonItem.OnClickListener {
                    permission?.reportOperate(if(watchApi?.liveRoomInfo?.liveBzType == 6) 6 else 2)
                })
                .addItem(getString(R.string.permission_dialog_report_fraud), ButtonItem.OnClickListener { permission?.reportOperate(3) })
                .addItem(getString(R.string.permission_dialog_report_other), ButtonItem.OnClickListener { permission?.reportOperate(4) })
                .build()


        requireView().findViewById<TextView>(R.id.operate_report).VClick {
            Logger.info(TAG, "click report")
            // The event is sent before the network check, so a click made while offline is still
            // logged.
            Axis.getService(IHiido::class.java)?.sendEvent("21001", "0007", uid.toString(), "", "2")

            if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                ToastUtil2.showToast(ResourceUtil.getString(R.string.common_net_error))
                dismissAllowingStateLoss()
                return@VClick
            }
            // The reason list is its own dialog, so it stays on screen after this sheet is
            // dismissed.
            commonDialog?.show()
            dismissAllowingStateLoss()
        }


        requireView().findViewById<TextView>(R.id.operate_block).VClick {
            permission?.run {
                Logger.info(TAG, "click block,current status = ${getBlocked().value}")
                // A null value means the status query has not answered yet. The click then only
                // closes the sheet. For a known value, the event id and value sent depend on
                // whether the user is currently blocked.
                if (this.getBlocked().value == null) return@run
                if(this.getBlocked().value == true){
                    Axis.getService(IHiido::class.java)?.sendEvent("21001", "0006", uid.toString(), "", "6")
                }else{
                    Axis.getService(IHiido::class.java)?.sendEvent("21001", "0005", uid.toString(), "", "4")
                }
                if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                    ToastUtil2.showToast(ResourceUtil.getString(R.string.common_net_error))
                    return@run
                }
                // If the fragment is no longer attached, context is null and the block request is
                // skipped.
                context?.let { blockOperate(it) }
            }
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.operate_banned).VClick {
            permission?.run {
                Logger.info(TAG, "click banned,current status = ${getBanned().value}")
                Property().apply {
                    // key9 carries the link seat type as a string, or "1" when the link service or
                    // its value is null.
                    putString("key9", (link?.seatTypeData?.value?.toString() ?: "1"))
                }.let {
                    Axis.getService(IHiido::class.java)?.sendEvent("20801", "0003", it)
                }

                if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                    ToastUtil2.showToast(ResourceUtil.getString(R.string.common_net_error))
                    dismissAllowingStateLoss()
                    // When offline, this returns from the whole click lambda after dismissing, so
                    // bannerOperate is never called.
                    return@VClick
                }
                bannerOperate()
            }
            dismissAllowingStateLoss()
        }

        watchApi?.liveRoomInfo?.channelInfo?.let {
            // Only channelType 2 sets up the anchor and guest items.
            if (it.channelType == 2) {
                initOperateAnchor()
                initOperateGuest()
            }
        }
    }



    private fun showKickDialog(kickTime: Int) {
        // kickTime is multiplied by 3600, so an interval of 2 passes 7200 to kickUser.
        val timeLength = kickTime * 60 * 60
        val message = String.format(ResourceUtil.getString(R.string.kick_user_dialog_message), kickTime)
        CommonDialog.Builder()
                .setMessage(message)
                .setConfirmText(ResourceUtil.getString(R.string.common_dialog_yes))
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        // Both callbacks show a toast and dismiss this sheet. The confirm dialog
                        // is hosted by this fragment.
                        viewModel?.kickUser(uid, timeLength, "2", object : KickOutUserCallback() {
                            override fun onFailed() {
                                ToastUtil2.showToastRes(R.string.kick_user_failed)
                                dismissAllowingStateLoss()
                            }

                            override fun onSuccess(resp: LpfChannel.KickUserResp) {
                                Logger.info(TAG, "click user succeed!")
                                ToastUtil2.showToastRes(R.string.kick_user_success)
                                dismissAllowingStateLoss()
                            }
                        })
                    }
                })
                .build()
                .show(this)
    }

    private fun initKickUserOptions() {
        val liveType = LiveExitHelper.getInstance().getLiveRoomInfo()?.liveBzType
        // Kick options appear only for the audio room type; a null type counts as some other type.
        if (liveType == null || liveType != SeatListView.getAudioRoomType()) {
            Logger.info(TAG, "only audio room show kick user item.")
            return
        }
        val intervals = viewModel?.getKickTimeIntervals()
        // The listener reads back the Int tag that the loop below stores on each option.
        val listener = View.OnClickListener { it ->
            if (LiveExitHelper.getInstance().hasUserQuit(uid)) {
                ToastUtil2.showToastRes(R.string.user_quit_hint)
                dismissAllowingStateLoss()
            }
            else showKickDialog(it?.tag as Int)
        }
        // A null or empty list leaves both kick options at their layout default.
        if (intervals?.isNotEmpty() != true) return
        val arrayList = arrayListOf(requireView().findViewById<TextView>(R.id.kick_user_option_1), requireView().findViewById<TextView>(R.id.kick_user_option_2))
        intervals!!.forEachIndexed { index, i ->
            if (index > 1) return
            arrayList[index].visibility = View.VISIBLE
            arrayList[index].text = String.format(ResourceUtil.getString(R.string.operate_kick_user_hint), i)
            arrayList[index].tag = i
            arrayList[index].setOnClickListener(listener)
        }
    }

    fun initOperateAnchor(){
        // The item shows only when the viewer is the publisher and not in a free chat room; a
        // missing IBlinddate service counts as not in one. Even then it stays hidden unless
        // getLiveStatusByUid(uid) is exactly false or the target already holds seat 1. A null
        // status therefore hides it unless the target is on seat 1.
        requireView().findViewById<TextView>(R.id.operate_anchor).visibility = if (true == viewModel?.isPublisher() && Axis.getService(IBlinddate::class.java)?.isInFreeChatRoom()?.not()?:true) {
            if (watchApi?.getLiveStatusByUid(uid) != false && watchApi?.getMicInfo(1)?.user?.uid != uid) View.GONE
            else View.VISIBLE
        }else View.GONE

        // The label is the invite text unless the target holds seat 1, in which case the removal
        // text is used.
        requireView().findViewById<TextView>(R.id.operate_anchor).text = if (watchApi?.getMicInfo(1)?.user?.uid != uid) {
            getString(R.string.permission_dialog_invite_guest)
        } else {
            getString(R.string.permission_dialog_user_mic_intercept)
        }

        requireView().findViewById<TextView>(R.id.operate_anchor).VClick {
            // If there is no seat 1 info, the elvis branch invites the target to position 1.
            watchApi?.getMicInfo(1)?.let { seat ->
                val micUid = seat.user?.uid
                // Seat 1 is publishing: replace its user, or take the target off the mic
                if (seat.liveStatus == 1) {
                    // Another user is on seat 1, so a confirmation is asked first. return@VClick
                    // skips the final dismiss, so this sheet stays behind the confirm dialog.
                    if (micUid != uid) {
                        Logger.info(TAG, "当前有人开播，进行替换  $uid")
                        CommonDialog.Builder()
                                .setMessage(getString(R.string.room_change_anchor))
                                .setConfirmText(getString(R.string.confirm))
                                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                    override fun onConfirm() {
                                        // When the target is the signed-in user, the occupant's
                                        // link is closed first (0 if their uid is null), and the
                                        // self-invite is sent only from the success callback.
                                        if (uid == AuthManager.getMyUid()) {
                                            Logger.info(TAG, "邀请自己直接让麦上人下麦后自己上麦 $micUid")
                                            link?.closeLink(micUid ?: 0L, callback = object : IDataCallback<Int> {
                                                override fun onDataLoaded(result: Int) {
                                                    Logger.info(TAG, "下麦成功 发出邀请 $uid")
                                                    link?.inviteToLink(uid, invitePosition = 1)
                                                    dismissAllowingStateLoss()
                                                }

                                                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                                    ToastUtil2.showToast("$desc$errorCode")
                                                    dismissAllowingStateLoss()
                                                }
                                            })
                                            // The sheet closes right away rather than waiting for
                                            // the callback.
                                            dismissAllowingStateLoss()
                                        } else {
                                            Logger.info(TAG, "邀请别人，传repalceUid $micUid")
                                            // When the target is someone else, one invite is sent
                                            // with the occupant's uid as the replacement argument.
                                            link?.inviteToLink(uid, invitePosition = 1, repalceUid = micUid)
                                        }
                                    }
                                })
                                .build()
                                .show(activity)
                        return@VClick
                    }
                    // The target is the one publishing on seat 1, so their link is closed.
                    link?.closeLink(uid)
                    dismissAllowingStateLoss()
                } else {
                    // Seat 1 is not publishing, so the target is invited to it directly.
                    link?.inviteToLink(uid, invitePosition = 1)
                }
            } ?: link?.inviteToLink(uid, invitePosition = 1)
            dismissAllowingStateLoss()
        }
    }

    fun initOperateGuest(){
        // If seat 1 has liveStatus 0, the guest item is set up only when the target is live and is
        // the signed-in user. Otherwise it is skipped when the target holds seat 1. These early
        // returns leave the item at its layout default.
        if (watchApi?.getMicInfo(1)?.liveStatus == 0) {
            if (watchApi?.getLiveStatusByUid(uid) != true || uid != AuthManager.getMyUid()) return
        } else if (watchApi?.getMicInfo(1)?.user?.uid == uid) return

        // The item is visible only in interactive mode.
        requireView().findViewById<TextView>(R.id.operate_guest).visibility = if (viewModel?.isInteractive() == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        requireView().findViewById<TextView>(R.id.operate_guest).text = if (watchApi?.getLiveStatusByUid(uid) == true) {
            getString(R.string.permission_dialog_user_mic_intercept)
        } else {
            getString(R.string.permission_dialog_invite_interaction)
        }
        requireView().findViewById<TextView>(R.id.operate_guest).VClick {

            // A live target has their link closed and the sheet stays open. Anyone else is invited
            // to position 0 and the sheet closes.
            if (watchApi?.getLiveStatusByUid(uid) == true) {
                link?.closeLink(uid)
            } else {
                link?.inviteToLink(uid, invitePosition = 0)
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Built in initView. It stays null when the uid is 0, which the report click's safe call
     * tolerates.
     */
    private var commonDialog: CommonBottomDialog? = null

    companion object {

        /**
         * This is the only place the uid is stored. The key "UID" must match the one initView
         * reads.
         */
        fun newInstance(uid: Long): PermissionOperateDialog {
            return PermissionOperateDialog().apply {
                arguments = Bundle().apply {
                    putLong("UID", uid)
                }
            }
        }
    }
}
