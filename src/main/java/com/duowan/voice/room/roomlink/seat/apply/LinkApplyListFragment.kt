/*
 * Lists the users who have applied to link in the current room and lets the host invite each one
 * to a seat. onViewCreated sets up the RecyclerView and adapter, then observes
 * ZeusRoom.roomDataLiveData and rebuilds the rows from applyUserInfoList on every emission. Every
 * row is stamped with this fragment's applyPosition when the list is rebuilt, so a later
 * setApplyPosition call only shows up after the next room-data emission. Option clicks send an
 * analytics event, mark the row ACCEPTED and call OpInviteToLink. User clicks open the profile
 * dialog through the activity-scoped ZeusViewModel.
 */
package com.duowan.voice.room.roomlink.seat.apply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.axis.ServiceHub
import com.duowan.voice.room.operate.OpInviteToLink
import com.duowan.voice.room.roomlink.LinkInviteStatus
import com.duowan.voice.room.roomlink.UserInfoWithLinkStatus
import com.duowan.voice.room.roomrevenue.RoomRevenueDataSource
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusViewModel
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.widget.EmptyContainerView
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.dorvarex.girgir.hiido.api.IHiido

class LinkApplyListFragment : BaseFragment() {

    /**
     * Activity-scoped, so this instance is shared with other fragments of the same activity.
     */
    private val zeusViewModel by activityViewModels<ZeusViewModel>()

    private val roomRevenueDataSource by activityViewModels<RoomRevenueDataSource>()

    /**
     * Seat position copied onto every applicant row. It is 0 unless setApplyPosition is called.
     */
    private var applyPosition: Int = 0

    // Shows the room's pending link applicants, all still awaiting acceptance
    private fun updateApplyUserList(
        adapter: LinkUserListAdapter,
        fragment: LinkApplyListFragment,
        it: GirgirLiveplay.RoomData?
    ) {
        // A null emission leaves the rows already shown in place rather than clearing them.
        if (it != null) {
            val newList =
                it.applyUserInfoList.map {
                    // With applyPosition 3 and two applicants, this yields two ACCEPT rows that
                    // both carry position 3.
                    UserInfoWithLinkStatus(
                        LinkInviteStatus.ACCEPT, it,
                        fragment.applyPosition
                    )
                }
            // Replaces the whole list, so local ACCEPTED marks from earlier clicks are lost on
            // each room-data update.
            adapter.setItems(newList)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_link_user).isNestedScrollingEnabled =
            true
        requireView().findViewById<RecyclerView>(R.id.rv_link_user).setLayoutManager(
            LinearLayoutManager(
                context
            )
        )
        val adapter = LinkUserListAdapter(context)
        requireView().findViewById<RecyclerView>(R.id.rv_link_user).adapter = adapter
        adapter.showOnlineStatus = true
        adapter.clickListener = object : LinkUserListAdapter.OnLinkUserClickListner {
            override fun onOptionClick(
                userInfoWithLinkStatus: UserInfoWithLinkStatus,
                position: Int,
                isStage: Boolean
            ) {
                ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("20701", "0030", userInfoWithLinkStatus.userInfo.uid.toString())
                userInfoWithLinkStatus.status = LinkInviteStatus.ACCEPTED
                // The row is redrawn as ACCEPTED before the invite request is sent, and no result
                // of that request is checked here. If applyPosition is null, the invite uses seat
                // 0. When applyNeedPayData is null and gender is 1, the check null == false is
                // false, so the invite is not free.
                adapter.notifyDataSetChanged()
                // Free when the room does not require payment to apply, or the applicant's gender is unset
                OpInviteToLink.inviteToLink(
                    userInfoWithLinkStatus.userInfo.uid,
                    2,
                    userInfoWithLinkStatus.applyPosition ?: 0, isFree = roomRevenueDataSource.applyNeedPayData.value == false || userInfoWithLinkStatus.userInfo.gender == 0
                )
            }

            override fun onUserClick(userInfo: GirgirUser.UserInfo) {
                zeusViewModel.showUserDialog(userInfo.uid, 7)
            }
        }
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed. LiveData
        // also delivers its current value as soon as observation starts.
        ZeusRoom.roomDataLiveData.observe(viewLifecycleOwner) {
            updateApplyUserList(adapter, this@LinkApplyListFragment, it)
        }
        requireView().findViewById<EmptyContainerView>(R.id.emptyContainerView).updateEmptyRes(
            getString(
                R.string.room_apply_empty
            ), R.drawable.ico_apply_empty
        )
        requireView().findViewById<EmptyContainerView>(R.id.emptyContainerView)
            .bindViewGroup(requireView().findViewById<RecyclerView>(R.id.rv_link_user))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Uses the fragment's own layoutInflater, not the parameter. attachToRoot is false because
        // the fragment manager attaches the view.
        return layoutInflater.inflate(R.layout.fragment_link_user, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns this so the position can be set while constructing the fragment, as in
     * LinkApplyListFragment().setApplyPosition(2).
     */
    fun setApplyPosition(position: Int): LinkApplyListFragment {
        applyPosition = position
        return this
    }

    fun getApplyPosition(): Int {
        return applyPosition
    }
}
