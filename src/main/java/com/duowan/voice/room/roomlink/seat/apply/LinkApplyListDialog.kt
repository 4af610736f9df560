/*
 * Shows a bottom-anchored list of users applying for a seat, with the count in the title and an
 * empty state when no one applies. The list and title follow ZeusRoom.roomDataLiveData. Each
 * update replaces the adapter's data with every applicant wrapped in an EMPTY invite status. A
 * cancel button, visible while ZeusRoom.enabledLiveData is true, withdraws the application through
 * RoomConsole, logs two report events and closes the dialog.
 */
package com.duowan.voice.room.roomlink.seat.apply

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roomlink.LinkInviteStatus
import com.duowan.voice.room.roomlink.UserInfoWithLinkStatus
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusViewModel
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_room_link_apply_list.*

class LinkApplyListDialog : BaseDialog() {

    private val logTag = "LinkApplyListDialog"
    private val zeusViewModel: ZeusViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the no-title bottom style
        // to apply.
        setStyle(STYLE_NO_TITLE, R.style.UserCardBottomDialog)
    }

    override fun onStart() {
        super.onStart()
        //设置window布局
        dialog?.window?.let {
            dialog!!.setCanceledOnTouchOutside(true)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_apply_list.layoutManager = LinearLayoutManager(context)
        val adapter = LinkUserListAdapter(context)
        rv_apply_list.adapter = adapter
        // Both callbacks are empty, so tapping a row or its option button does nothing here.
        adapter.clickListener = (object : LinkUserListAdapter.OnLinkUserClickListner {
            override fun onUserClick(info: GirgirUser.UserInfo) {
            }

            override fun onOptionClick(
                info: UserInfoWithLinkStatus,
                seatId: Int,
                isLinking: Boolean
            ) {
            }

        })
        // Bound to the view lifecycle, so the observer stops when the view is destroyed; a null
        // room value leaves the list as it was.
        ZeusRoom.roomDataLiveData.observe(viewLifecycleOwner) {
            it?.apply {
                tv_title.text = requireContext().getString(R.string.live_apply_list_num, it.allApplyCount)
                val list = it.applyUserInfoList.map {  info ->
                    UserInfoWithLinkStatus(LinkInviteStatus.EMPTY, userInfo = info)
                }
                adapter.setData(list)
            }
        }

        ZeusRoom.enabledLiveData.observe(this) {
            tv_apply_cancel.visibility = if(it) View.VISIBLE else View.GONE
        }
        // Cancels first, then reports result code 3 and the current apply count (0 when no room
        // data is held), and only then dismisses.
        tv_apply_cancel.setOnClickListener {
            RoomConsole.cancelApply()
            //埋点 线上进麦页 点击取消 3表示取消申请
            RoomReporter.reportSeatResult("3", 0)
            //埋点 线上进麦页 当前选中进麦人数ifSelectJoinUserCount
            RoomReporter.reportSeatCount(ZeusRoom.roomDataLiveData.value?.allApplyCount ?: 0)
            dismiss()
        }
        emptyContainerView.updateEmptyRes(resources.getString(R.string.room_apply_empty), R.drawable.ico_apply_empty)
        emptyContainerView.bindViewGroup(rv_apply_list)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating without a parent drops the root's layout parameters, so size and gravity come
        // from onStart instead.
        return LayoutInflater.from(context).inflate(R.layout.dialog_room_link_apply_list, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLogTag(): String {
        return logTag
    }
}
