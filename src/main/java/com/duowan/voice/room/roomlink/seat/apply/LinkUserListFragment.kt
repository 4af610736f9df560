/*
 * Shows the room's link-user list in a RecyclerView and lets the user act on each row according to
 * its invite status. The host should call setApplyInfo before the view is created, because
 * onViewCreated copies the flags into the adapter only once. Rows come from
 * ZeusRoom.linkUserListLiveData, observed for the view's lifetime. Option taps first check the
 * network, then reach actionOnMicStatus, which logs an IHiido event and then invites, accepts or
 * closes the link. The ZeusViewModel is activity-scoped, so other fragments of the same activity
 * share it.
 */
package com.duowan.voice.room.roomlink.seat.apply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.axis.ServiceHub
import com.duowan.voice.room.operate.OpInviteToLink
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roomlink.LinkInviteStatus
import com.duowan.voice.room.roomlink.UserInfoWithLinkStatus
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusViewModel
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.hiido.api.IHiido
import kotlinx.android.synthetic.main.fragment_link_user.*

/**
 * 麦序列表
 */
class LinkUserListFragment : BaseFragment() {

    private var applyPosition: Int = 0
    // Set by setApplyInfo and fed to adapter.genderChargeEnabled; inside onOptionClick the
    // parameter of the same name shadows this field.
    private var needPay: Boolean = false
    private var isAdmin: Boolean = false
    private var isRoomOwner: Boolean = false

    //要求跨fragment共用一个roomviewmodel
    private val viewModelLazy by activityViewModels<ZeusViewModel>()
    // Returns the activity-scoped ZeusViewModel, so it can only be used while the fragment is
    // attached to an activity.
    fun getViewModel(): ZeusViewModel {
        return viewModelLazy
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_link_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_link_user.isNestedScrollingEnabled = true
        rv_link_user.layoutManager = LinearLayoutManager(context)
        // isAdmin and isRoomOwner are read only here, so calling setApplyInfo after the view
        // exists does not reach the adapter until the view is recreated.
        val adapter = LinkUserListAdapter(context).apply {
            //控制是否可邀请
            inviteEnabled = isAdmin
            chargeMode = isRoomOwner
        }
        rv_link_user.adapter = adapter
        adapter.showOnlineStatus = true
        adapter.genderChargeEnabled = needPay
        adapter.clickListener = (object : LinkUserListAdapter.OnLinkUserClickListner {
            override fun onUserClick(userInfo: GirgirUser.UserInfo) {
                getViewModel().showUserDialog(userInfo.uid, 7)
            }
            override fun onOptionClick(
                userInfoWithLinkStatus: UserInfoWithLinkStatus,
                gender: Int,
                needPay: Boolean
            ) {
                // An offline tap only shows a toast, and neither the event nor the request is
                // sent.
                if (!BooleanUtil.isNetworkConnected()) {
                    ToastUtil.showToastRes(R.string.network_error)
                    return
                }
                actionOnMicStatus(
                    userInfoWithLinkStatus,
                    needPay
                )
            }
        })
        //数据绑定
        ZeusRoom.linkUserListLiveData.observe(viewLifecycleOwner, Observer { list ->
            list?.let {
                // A null emission is ignored, so the previously shown rows stay on screen.
                adapter.setItems(list)
            }
        })

        emptyContainerView.updateEmptyRes(getString(R.string.room_room_user_empty), R.drawable.ico_room_user_empty)
        // The empty view is bound to the RecyclerView, which it is given to follow.
        emptyContainerView.bindViewGroup(rv_link_user)
    }

    private fun actionOnMicStatus(
        userInfoWithLinkStatus: UserInfoWithLinkStatus,
        needPay: Boolean
    ) {
        // INVITE calls inviteToLink with type 1 and a free flag, ACCEPT calls it with type 2 and
        // no free flag, and LINKING closes the link. Any other status does nothing. The same event
        // id is sent with "1" for both invite and accept and "2" for closing. A row without
        // applyPosition falls back to 0.
        when (userInfoWithLinkStatus.status) {
            LinkInviteStatus.INVITE -> {
                ServiceHub.getService(IHiido::class.java)?.apply {
                    sendEvent(
                        "20701",
                        "0031",
                        "1",
                        userInfoWithLinkStatus.userInfo.uid.toString()
                    )
                }
                // isFree is the inverse of needPay: when needPay is true the invite is sent with
                // isFree = false.
                OpInviteToLink.inviteToLink(userInfoWithLinkStatus.userInfo.uid, 1, userInfoWithLinkStatus.applyPosition ?: 0, isFree = !needPay)
            }
            LinkInviteStatus.ACCEPT -> {
                ServiceHub.getService(IHiido::class.java)?.apply {
                    sendEvent(
                        "20701",
                        "0031",
                        "1",
                        userInfoWithLinkStatus.userInfo.uid.toString()
                    )
                }
                OpInviteToLink.inviteToLink(userInfoWithLinkStatus.userInfo.uid, 2, userInfoWithLinkStatus.applyPosition ?: 0)
            }
            LinkInviteStatus.LINKING -> {
                ServiceHub.getService(IHiido::class.java)?.apply {
                    sendEvent(
                        "20701",
                        "0031",
                        "2",
                        userInfoWithLinkStatus.userInfo.uid.toString()
                    )
                }
                RoomConsole.closeLink(userInfoWithLinkStatus.userInfo.uid)
            }
            else -> {}
        }
    }

    // Returns this so it can be chained right after construction. The values are plain fields, not
    // arguments, so a fragment that the system recreates starts again with the defaults.
    fun setApplyInfo(applyPosition: Int, needPay: Boolean, isAdmin: Boolean, isRoomOwner: Boolean): LinkUserListFragment {
        this.applyPosition = applyPosition
        this.needPay= needPay
        this.isAdmin = isAdmin
        this.isRoomOwner = isRoomOwner

        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
