/*
 * Shows a bottom-anchored dialog that lists the users who have applied to link, with no action on
 * any row, plus a button that withdraws the viewer's own pending application. onCreateView fetches
 * the activity-scoped view model and inflates the layout. onViewCreated attaches a
 * LinkUserListAdapter to the RecyclerView and subscribes to two LiveData values from the ILink
 * service: the room data fills the title count and the list, and the applying flag shows or hides
 * the cancel button. onStart then sizes the window to full width at the bottom of the screen.
 */
package com.dorvarex.girgir.video.living.link

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.commonresource.widget.EmptyContainerView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.video.VideoReporter
import com.jxinsurance.tcqianshou.R

class LinkApplyListDialog : BaseDialog() {
    private var viewModel: BlinddateViewModel? = null
    private val tagName: String = "LinkApplyListDialog"
    override fun getTagName() = tagName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WhiteDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the activity, so this dialog gets the same BlinddateViewModel instance as
        // anything else that asks the same activity for it.
        viewModel = ViewModelProviders.of(requireActivity()).get(BlinddateViewModel::class.java)
        // Inflated with a null parent, so the layout root's own width and height params are not
        // applied; onStart sets the window size instead.
        return LayoutInflater.from(context).inflate(R.layout.live_video_dialog_link_apply_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_apply_list).layoutManager = LinearLayoutManager(context)
        val linkUserListAdapter = LinkUserListAdapter(context)
        requireView().findViewById<RecyclerView>(R.id.rv_apply_list).adapter = linkUserListAdapter
        // Entries in this list are view-only; clicks do nothing.
        linkUserListAdapter.setOnLinkUserClickListener(object : LinkUserListAdapter.OnLinkUserClickListner{

            override fun onUserClick(userInfo: GirgirUser.UserInfo) {
            }

            override fun onOptionClick(userInfoWithLinkStatus: LinkUserListAdapter.UserInfoWithLinkStatus, position: Int) {
            }


        })
        // Each emission replaces the whole list, and every applicant is wrapped with status EMPTY.
        LiveExitHelper.getAxis().getServiceInstance(ILink::class.java)?.linkRoomData?.observe(this, Observer { it ->
            if (it != null) {
                // The count comes from allApplyCount, not from the list size, and falls back to 0
                // when it is missing; for example, a count of 5 fills the string's placeholder
                // with 5.
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.link_apply_title_payload, it?.allApplyCount ?: 0)
                linkUserListAdapter.setData((it?.applyUserInfoList?.map {
                    LinkUserListAdapter.UserInfoWithLinkStatus(LinkUserListAdapter.LinkInviteStatus.EMPTY, it)
                } ?: listOf()))
            }
        })
        LiveExitHelper.getAxis().getServiceInstance(ILink::class.java)?.getIsApplyingData()?.observe(this, Observer {
            // The button is visible while the service reports an application in progress and gone
            // otherwise.
            requireView().findViewById<TextView>(R.id.tv_apply_cancel).visibility = if(it) View.VISIBLE else View.GONE
        })
        requireView().findViewById<TextView>(R.id.tv_apply_cancel).setOnClickListener {
            // Steps run in order: request the cancel, report the event, report the apply count,
            // then close the dialog.
            LiveExitHelper.getAxis().getServiceInstance(ILink::class.java)?.cancelApplyLink()

            VideoReporter.reportEvent(
                    "3",
                    0
            )
            // Reads the LiveData's current value at click time, giving 0 if no room data has
            // arrived yet.
            VideoReporter.reportApplyCount(LiveExitHelper.getAxis().getServiceInstance(ILink::class.java)?.linkRoomData?.value?.allApplyCount ?: 0)
            dismiss()
        }
        // Sets the text and image the empty container uses for the list it is bound to on the next
        // line.
        requireView().findViewById<EmptyContainerView>(R.id.emptyContainerView).updateEmptyRes(getString(R.string.room_apply_empty), R.drawable.yx_party_public_no_party)
        requireView().findViewById<EmptyContainerView>(R.id.emptyContainerView).bindViewGroup(requireView().findViewById<RecyclerView>(R.id.rv_apply_list))
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // The dialog and its window may not exist yet, so both are checked before use.
        if (dialog != null && dialog.window != null) {
            val window = dialog.window
            dialog.setCanceledOnTouchOutside(true)
            // Full width with wrap-content height, combined with bottom gravity on the next line,
            // makes the dialog sit as a panel along the bottom edge.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window!!.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
