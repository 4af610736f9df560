/*
 * Lists link applicants inside a room page and lets the user accept each one from its row. The
 * adapter is created with its per-row option turned on. Tapping a user opens their card through
 * the view model. Tapping the option sends an analytics event, marks that row ACCEPTED on the spot
 * and asks the ILink service to invite the user. Each applicant also carries the fragment's
 * applyPosition, which should be set through the chained setter before room data arrives.
 */
package com.dorvarex.girgir.video.living.link

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.commonresource.widget.EmptyContainerView
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.usercard.IUserCard
import com.jxinsurance.tcqianshou.R
import tv.athena.core.axis.Axis

class LinkApplyListFragment: BaseFragment() {
    var viewModel: BlinddateViewModel? = null
        private set
    /**
     * Defaults to 0 and is copied into every row when linkRoomData emits, so a change only affects
     * rows built by later emissions.
     */
    private var applyPosition = 0
    fun getApplyPosition() = applyPosition
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken from the activity scope, so it is shared with other users of that activity's
        // BlinddateViewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(BlinddateViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.live_video_fragment_link_apply_list_live_room, container, false)
    }

    /**
     * Returns this so it can be chained straight after construction, for example
     * LinkApplyListFragment().setApplyPosition(2).
     */
    fun setApplyPosition(applyPosition: Int): LinkApplyListFragment{
        this.applyPosition = applyPosition
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView().findViewById<RecyclerView>(R.id.rv_link_user)) {
            isNestedScrollingEnabled = true
        }
        requireView().findViewById<RecyclerView>(R.id.rv_link_user).layoutManager = LinearLayoutManager(context)
        val linkUserListAdapter = LinkUserListAdapter(context)
        requireView().findViewById<RecyclerView>(R.id.rv_link_user).adapter = linkUserListAdapter
        // Turns on the per-row option control that onOptionClick below responds to.
        linkUserListAdapter.setEnableOption(true)
        linkUserListAdapter.setOnLinkUserClickListener(object : LinkUserListAdapter.OnLinkUserClickListner{
            override fun onUserClick(userInfo: GirgirUser.UserInfo) {
                viewModel?.getApi(IUserCard::class.java)?.showUserCard(userInfo.uid)
            }

            override fun onOptionClick(userInfoWithLinkStatus: LinkUserListAdapter.UserInfoWithLinkStatus, position: Int) {
                Axis.getServiceInstance(IHiido::class.java)?.sendEvent("20701", "0030", userInfoWithLinkStatus.userInfo.uid.toString())
                // The row is marked locally before the invite is sent, and the whole list is
                // redrawn because the position argument is not used.
                userInfoWithLinkStatus.status = LinkUserListAdapter.LinkInviteStatus.ACCEPTED
                linkUserListAdapter.notifyDataSetChanged()
                // A null applyPosition on the row falls back to 0.
                LiveExitHelper.getAxis().getServiceInstance(ILink::class.java)?.inviteToLink(userInfoWithLinkStatus.userInfo.uid, InviteExtend.INVITE_SOURCE_TYPE_ACCEPT, userInfoWithLinkStatus.applyPosition ?: 0)
            }


        })
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, and a
        // recreated view adds a new one.
        LiveExitHelper.getAxis().getServiceInstance(ILink::class.java)?.linkRoomData?.observe(viewLifecycleOwner, Observer { it ->
            if (it != null) {
                // Every emission rebuilds all rows with status ACCEPT, which drops any local
                // ACCEPTED mark; for example, an accepted user who is still in the next emitted
                // list shows ACCEPT again.
                linkUserListAdapter.setData((((it?.applyUserInfoList?.toList()
                        ?: listOf()) ?: listOf()).map {
                    LinkUserListAdapter.UserInfoWithLinkStatus(LinkUserListAdapter.LinkInviteStatus.ACCEPT, it, getApplyPosition())
                } ?: listOf()))
            }
        })
        // Sets the text and image the empty container uses for the RecyclerView it is bound to
        // next.
        requireView().findViewById<EmptyContainerView>(R.id.emptyContainerView).updateEmptyRes(getString(R.string.room_apply_empty), R.drawable.yx_party_public_no_party)
        requireView().findViewById<EmptyContainerView>(R.id.emptyContainerView).bindViewGroup(requireView().findViewById<RecyclerView>(R.id.rv_link_user))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
