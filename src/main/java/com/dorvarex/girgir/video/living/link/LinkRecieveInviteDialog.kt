/*
 * Shows one received seat invite and sends at most one answer to it. setInvite must be called
 * before the view is created, and without an invite the dialog just dismisses itself. An accept
 * click goes to acceptInvite. The refuse button and every dismissal go through refuse, which does
 * nothing once the answered flag is set, so accepting and then dismissing never refuses as well.
 */
package com.dorvarex.girgir.video.living.link

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

/**
 * The host's invite onto a seat of this room: the inviter and accept / refuse. Accepting hands the
 * invite to the room's link (ILink.acceptInvite); refusing, or closing the dialog unanswered,
 * refuses it.
 */
class LinkRecieveInviteDialog : BaseDialog() {
    private var invite: LpfLiveinterconnect.InviteLiveInterconnectUnicast? = null
    /**
     * Set by the first answer; refuse checks it so that the dismissal after an accept, or a second
     * dismissal, sends nothing more.
     */
    private var answered = false

    override fun getTagName() = "LinkRecieveInviteDialog"

    fun setInvite(invite: LpfLiveinterconnect.InviteLiveInterconnectUnicast?): LinkRecieveInviteDialog {
        this.invite = invite
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WhiteDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.live_video_dialog_link_recieve_invite, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no invite there is nothing to answer; dismissing still runs onDismiss, and its
        // refuse then has no invite to send.
        val invite = invite ?: return dismiss()
        val inviter = invite.inviteUserInfo?.user
        view.findViewById<AvatarView>(R.id.av_invite_avatar).updateAvatarUrl(inviter?.avatarUrl)
        view.findViewById<TextView>(R.id.tv_invite_title).text = getString(R.string.bdseat_invite_title, inviter?.nickName ?: "")
        view.findViewById<View>(R.id.tv_invite_accept).setOnClickListener {
            // Set before dismiss so the onDismiss that dismiss triggers does not refuse the invite
            // that was just accepted.
            answered = true
            link()?.acceptInvite(activity, invite, false)
            dismiss()
        }
        view.findViewById<View>(R.id.tv_invite_refuse).setOnClickListener {
            refuse()
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        refuse()
        super.onDismiss(dialog)
    }

    private fun refuse() {
        if (answered) return
        answered = true
        // If link() gives no service the refusal is not sent, but it still counts as the answer
        // because answered is already true.
        invite?.let { link()?.refuseInvite(it, false) }
    }

    /**
     * Looked up on each call rather than stored, so each answer uses whichever ILink service the
     * lookup returns at that moment.
     */
    private fun link() = LiveExitHelper.getAxis().getServiceInstance(ILink::class.java)

    /** The server's terms of the invite (its extend's bzServerExtend): a currency exchange it needs first. */
    @DontProguardClass
    class InviteExtendData {
        var needExchangeCurrency = false
        var userWalletDiamondCount = 0L
        var exchangeDiamondCount = 0L
    }
}
