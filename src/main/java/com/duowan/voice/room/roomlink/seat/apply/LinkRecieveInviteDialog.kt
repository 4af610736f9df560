/*
 * Shows an incoming link invitation as a modal dialog with the inviter's avatar, a bolded name
 * line, an optional paid-seat notice and a refuse button that counts down. The caller must call
 * configure before the view is created, because onViewCreated dismisses at once when no invite
 * data is set. A per-second ticker updates the refuse label and dismisses when the countdown runs
 * out. Accepting first checks the network and requests permissions, then calls acceptCallback.
 * Every teardown goes through onDestroyView, which cancels the ticker and calls
 * refuseCallback(false) unless the accepted flag was set.
 */
package com.duowan.voice.room.roomlink.seat.apply

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import auth.UserSession
import avatar.AvatarStatus
import axis.ServiceHub
import app.crash.TryCatchUtils
import log.LogUtil
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.link.InviteExtend
import com.duowan.voice.zeus.ZeusRoom
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.util.StringUtil2
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.tickerFlow
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.profile.api.IUserService
import com.google.gson.Gson
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import kotlin.time.DurationUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

@SuppressLint("ValidFragment")
class LinkRecieveInviteDialog : BaseDialog() {

    companion object {
        const val TAG = "LinkRecieveInviteDialog"
    }

    private var inviteData: Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast? = null
    private var selfApplyPayConfig: GirgirLiveplay.QueryMicroInfoResp? = null
    private var liveMode = 1
    private var acceptCallback: ((Boolean) -> Unit)? = null
    private var refuseCallback: ((Boolean) -> Unit)? = null
    private var timedOut: Boolean = false
    private var countdownJob: Job? = null
    /**
     * Set only in the permission onSuccess path; onDestroyView reads it to decide whether teardown
     * counts as a refusal.
     */
    private var accepted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.LoadingDialog)
    }

    override fun getLogTag(): String {
        return TAG
    }

    /**
     * Stores every input and returns the same instance so calls can be chained; the values are
     * read only when the view is created and when buttons are clicked.
     */
    fun configure(
        recieveLinkInviteUnicastData: Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast?,
        selfApplyPayConfig: GirgirLiveplay.QueryMicroInfoResp?,
        liveMode: Int,
        acceptCallback: (Boolean) -> Unit,
        refuseCallback: (Boolean) -> Unit,
    ) = this.apply {
        this.inviteData = recieveLinkInviteUnicastData
        this.selfApplyPayConfig = selfApplyPayConfig
        this.liveMode = liveMode
        this.acceptCallback = acceptCallback
        this.refuseCallback = refuseCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_room_link_recieve_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no invite there is nothing to show. Because inviteData is null, onDestroyView also
        // skips refuseCallback for this dismissal.
        if (inviteData == null) {
            dismiss()
            return
        }
        dialog?.setCanceledOnTouchOutside(false)

        val icon = view.findViewById<AvatarView>(R.id.avatarView)
        icon.updateAvatarAndFrameUrl(inviteData?.inviter?.user?.avatarUrl, "")

        val ownId = UserSession.getUid()
        // The avatar header check state is updated only when the inviter is the current user; a
        // missing avatar status counts as the default.
        val isSelf = ownId == inviteData?.inviter?.user?.uid
        if (isSelf) {
            val userInfo = ServiceHub.getService(IUserService::class.java)
                ?.getCurrentUserInfo()
            icon?.updateHeaderCheckState(
                (userInfo?.avatarStatus ?: AvatarStatus.getDefault()) ==
                        AvatarStatus.getDefault()
            )
        }
        var extendRsp: InviteExtend? = null
        LogUtil.info(
            getLogTag(),
            "recieveLinkInviteUnicastData ${inviteData?.extend}"
        )
        // The extend string is parsed as JSON and its "bzClientExtend" value is deserialized into
        // InviteExtend. extendRsp stays null unless both steps complete, and a null value keeps
        // the pay notice hidden.
        TryCatchUtils.tryCatch(
            catchMetchod = {
                extendRsp =
                    Gson().fromJson(
                        JSONObject(inviteData?.extend).getString("bzClientExtend"),
                        InviteExtend::class.java
                    )
            },
            function = {
                LogUtil.info(
                    getLogTag(),
                    "recieveLinkInviteUnicastData.extend to gson$it"
                )
            }
        )

        // The bold span runs from index 0 for the truncated nickname's length, so it covers the
        // name only when the string resource places the name first.
        val nick = StringUtil2.truncate(inviteData?.inviter?.user?.nickname ?: "", 6)
        val truncateName = StringUtil2.truncate(nick, 6)
        val contentStr = getString(R.string.room_beinvited, truncateName)
        val spannableString = SpannableString(contentStr)
        val startIndex = 0
        val endIndex = startIndex + nick.length
        val boldStyleSpan = StyleSpan(Typeface.BOLD)
        spannableString.setSpan(boldStyleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_content).text = spannableString

        selfApplyPayConfig?.let {
            // The notice appears only when three conditions hold: the pay config is present, the
            // invite extend says isFree is false, and the config itself is not free. Its
            // visibility later sets the argument passed to acceptCallback.
            if (extendRsp != null && extendRsp?.isFree == false && !it.free)
            {
                requireView().findViewById<TextView>(R.id.tv_need_pay).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_need_pay).text = it.subTitle
            }
        }

        requireView().findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            onRefuseClick(it)
        }
        requireView().findViewById<TextView>(R.id.tv_accept).setOnClickListener {
            onAcceptClick(it)
        }
        // Shows the full countdown before the first tick arrives.
        requireView().findViewById<TextView>(R.id.tv_refuse).text =
            getString(R.string.room_refuse, "${inviteData?.countdown}")

        // Ticks every second; shows the remaining seconds and closes the dialog once the invite expires.
        countdownJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            tickerFlow(1L, DurationUnit.SECONDS)
                .onEach {
                    LogUtil.debug(TAG, "receive link countdown tick on ${Thread.currentThread().name}")
                    // The label shows countdown - tick - 1. With a countdown of 15, tick 3 shows
                    // 11 and tick 14 shows 0; tick 15 sets timedOut and dismisses. A null
                    // countdown falls back to 15.
                    if (it >= ((inviteData?.countdown) ?: 15)) {
                        timedOut = true
                        dismiss()
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_refuse).text =
                            getString(R.string.room_refuse, "${((inviteData?.countdown) ?: 15) - it - 1}")
                    }
                }.catch {
                    LogUtil.info(TAG, "receive link countdown stop")
                }.flowOn(Dispatchers.Main)
                .launchIn(this)
        }
        RoomReporter.reportApplyCancel()
    }

    private fun onAcceptClick(view: View) {
        // Without network a toast is shown and the dialog stays open with the countdown still
        // running.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        val currentAct = activity ?: return

        // isVideo is true when this dialog's liveMode equals the room's live mode, with missing
        // room info treated as 1. It selects camera plus audio or audio alone, along with the
        // matching titles and settings dialogs.
        val isVideo = liveMode == (ZeusRoom.getRoomInfo()?.baseInfo?.liveMode ?: 1)
        LogUtil.info(TAG, "isVideo:$isVideo")
        currentAct.let {
            // The callback is registered before the request below so the result reaches it. On
            // cancel or never-ask-again, refuseCallback(true) runs but the dialog stays open. A
            // later dismissal still calls refuseCallback(false) because accepted stays false.
            PermissionDialogUtil.registerPermissionCallback2(it, object : PermissionDialogUtil.Callback {
                override fun onCancel() {
                    LogUtil.info(TAG, "permission onCancel")
                    refuseCallback?.invoke(true)
                }

                override fun onNeverAskAgain() {
                    LogUtil.info(TAG, "permission onNeverAskAgain")
                    if (isVideo) {
                        PermissionDialogUtil.showCameraPermissionDialog(it)
                    } else {
                        PermissionDialogUtil.showAudioPermissionDialog(it)
                    }
                    refuseCallback?.invoke(true)
                }

                override fun onSuccess() {
                    LogUtil.info(TAG, "permission onSuccess")
                    // Setting accepted before dismiss keeps onDestroyView from reporting a
                    // refusal. The callback receives true when the pay notice is not visible or
                    // the view is already gone.
                    accepted = true
                    acceptCallback?.invoke(getView()?.findViewById<TextView>(R.id.tv_need_pay)?.visibility != View.VISIBLE)
                    // Stops further ticks so a timeout cannot fire after acceptance.
                    countdownJob?.cancel()
                    dismiss()
                }
            })
        }
        PermissionDialogUtil.requestPermissionWithTitles(
            currentAct,
            if (isVideo) {
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            } else {
                arrayOf(Manifest.permission.RECORD_AUDIO)
            },
            title = if (isVideo) R.string.camera_permission_titles else R.string.recording_permission_title,
            content = if (isVideo) R.string.camera_permission_explain else R.string.recording_permission_explain
        )
    }

    private fun onRefuseClick(view: View) {
        // Sends the refusal to the room console, then dismisses; the resulting onDestroyView also
        // calls refuseCallback(false).
        handleInviteRefused()
        dismiss()
    }


    /**
     * Public and does nothing when no invite is set; it sends the refusal with false as the second
     * argument.
     */
    fun handleInviteRefused() {
        LogUtil.info(
            TAG,
            "handleInviteRefused."
        )
        inviteData?.let {
            RoomConsole.refuseInvite(it, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Covers every dismissal path, including timeout, refuse, a permission failure followed by
        // closing, and external dismissal; the accepted path has already cancelled the job.
        countdownJob?.cancel()

        if (!accepted && inviteData != null) {
            refuseCallback?.invoke(false)
        }
    }

    /**
     * Only delegates to the base class and adds no behaviour.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }
}
