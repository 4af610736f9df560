/*
 * Bottom sheet that lists room users in a RecyclerView, capped at the MIC_SEAT_NUM config count. A
 * list can be given before the view exists; onViewCreated builds the adapter and then replays the
 * stored list. After that, updateUserList refreshes the adapter directly. Tapping a row asks the
 * listener to open that user's card and then closes the sheet.
 */
package com.duowan.voice.room.roomuserinfo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.duowan.voice.videochat.R
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog

class MoreUserDialog : BaseBottomSheetDialog() {
    private var listener: MoreUserDialogListener? = null
    /**
     * Kept so that a list set before onViewCreated is shown once the adapter exists.
     */
    var userInfoList: List<GirgirUser.UserInfo>? = null
    /**
     * Null until onViewCreated, so an earlier updateUserList only stores the list.
     */
    var adapter: MoreUserListAdapter? = null
    private var tag: String = "MoreUserDialog"

    override fun onDestroy() {
        super.onDestroy()
        // Drops the adapter's callback so that row taps after destroy no longer reach this
        // dialog's listener.
        adapter?.clickListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rv_more_user_list).layoutManager = LinearLayoutManager(context)
        adapter = MoreUserListAdapter(context)
        view.findViewById<RecyclerView>(R.id.rv_more_user_list).adapter = adapter
        adapter?.clickListener = object: MoreUserListAdapter.OnMoreUserClickListener {
            override fun onClick(userInfo: GirgirUser.UserInfo) {
                listener?.showUserCardDialog(userInfo.uid, 3)
                // The state-loss variant lets the dismiss go ahead even after the host's state has
                // been saved.
                dismissAllowingStateLoss()
            }
        }
        userInfoList?.let {
            updateUserList(it)
        }

    }

    fun updateUserList(userList: List<GirgirUser.UserInfo>) {
        userInfoList = userList
        userInfoList?.let {
            val list = mutableListOf<GirgirUser.UserInfo>()
            // The cap defaults to 20, and a configured count of zero or less also falls back to
            // 20.
            var tmpCount = 20
            AppConfigV2.getValue(AppConfigKey.MIC_SEAT_NUM, MoreUserDialog.SeatNumBean::class.java)?.let {
                tmpCount = it.count
                if (tmpCount <= 0) {
                    tmpCount = 20
                }
            }
            // With count 5 and 8 users, indices 0 to 4 are added and the loop breaks at i=4
            // because i+1=5; a list shorter than the cap is added in full.
            for ((i, userInfo) in it.withIndex()) {
                list.add(userInfo)
                if (i+1 >= tmpCount) {
                    break
                }
            }
            // An empty input clears the adapter instead of calling setData.
            if (list.isNotEmpty()) {
                adapter?.setData(list)
            } else {
                adapter?.clearData()
            }
        }
    }
    override fun getDialogTag(): String {
        return this.tag
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                         savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_more_user, null)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shape of the MIC_SEAT_NUM config value; a missing count stays 0, which updateUserList treats
     * as 20.
     */
    @DontProguardClass
    class SeatNumBean {
        var count: Int = 0
    }

    interface MoreUserDialogListener {
        fun showUserCardDialog(uid :Long, source: Int)
    }

    /**
     * Should be called before a row tap, since taps read this field at click time.
     */
    fun setListener(listener: MoreUserDialogListener?) {
        this.listener = listener
    }
}
