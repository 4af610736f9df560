/*
 * Shows a 300dp-wide list of channels taken from the activity-scoped BlinddateViewModel's IPrepare
 * API, marks the currently selected one, and writes the user's pick back. onViewCreated connects
 * the RecyclerView adapter to two LiveData values. The channel list fills the adapter, and the
 * selected channel decides which row shows the selected icon. Tapping a row sets selectChannelInfo
 * and closes the dialog, so the choice is kept in activity-scoped state rather than in the dialog
 * itself.
 */
package com.dorvarex.girgir.video.preview

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.blinddate.util.SidHelper
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R
import app.log.LogFacade

/**
 * @Description: 直播频道列表弹窗
 */
class ChannelListDialog : BaseDialog(), View.OnClickListener {
    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A dialog re-created from saved state is closed at once instead of being shown again;
        // only a fresh dialog applies its style.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        } else {
            setStyle(
                STYLE_NO_TITLE,
                2131755263
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131427413, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the host activity gives the dialog the same view model instance as the
        // activity; the !! throws if the dialog is not attached.
        val viewModel: BlinddateViewModel = ViewModelProviders.of(activity!!).get(BlinddateViewModel::class.java)
        val adapter = ChannelListAdapter(context)
        view.findViewById<RecyclerView>(R.id.rl_channel_list).layoutManager = LinearLayoutManagerWrapper(context!!)
        view.findViewById<RecyclerView>(R.id.rl_channel_list).adapter = adapter
        // If getApi returns null, no observers or item callback are set, so the list stays empty
        // and row taps do nothing because onItemSelected remains null.
        viewModel.getApi(IPrepare::class.java)?.apply {
            // Both observers use the dialog fragment as lifecycle owner, so updates stop when the
            // fragment is no longer active.
            channelInfoList?.observe(this@ChannelListDialog, Observer<List<ChannelInfoWithLiveBzType>> {
                adapter.setData(it)
            })

            selectChannelInfo.observe(this@ChannelListDialog, Observer<ChannelInfoWithLiveBzType> {
                adapter.selectedChannel = it
                // Rebinding every row is needed because both the previously selected row and the
                // newly selected row must change their icons.
                adapter.notifyDataSetChanged()
            })

            // Writing selectChannelInfo also fires the observer above, which updates
            // adapter.selectedChannel before the dialog is dismissed.
            adapter.onItemSelected = {
                LogFacade.info("ChannelListDialog", "selectCallback $it")
                selectChannelInfo.value = it
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.rl_channel_cancel_btn).setOnClickListener(this)

    }

    override fun onStart() {
        super.onStart()
        // Width is fixed at 300dp converted to pixels and height wraps content; this runs in
        // onStart, when the dialog window exists.
        dialog?.window?.setLayout(DensityUtil.dp2px(300), WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onClick(v: View?) {
        // A null view maps to 0, which matches no id, so nothing happens.
        when (v?.id ?: 0) {
            R.id.rl_channel_cancel_btn -> {
                dismiss()
            }
        }
    }

    inner class ChannelListAdapter(context: Context?) :
        BaseRecycleAdapter<ChannelInfoWithLiveBzType>(context) {

        /**
         * Selection is compared by sid only, so any two entries sharing a sid would both show the
         * selected icon.
         */
        var selectedChannel: ChannelInfoWithLiveBzType? = null
        var onItemSelected: ((ChannelInfoWithLiveBzType) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return ViewHolder(
                LayoutInflater.from(context).inflate(
                    2131427695, parent, false
                )
            )
        }

        open inner class ViewHolder(itemView: View?) :
            BaseViewHolder(itemView) {

            private var titleView: TextView? = itemView?.findViewById(R.id.tv_title)
            private var liveStatusView: TextView? = itemView?.findViewById(R.id.tv_live_status)
            private var sidView: TextView? = itemView?.findViewById(R.id.tv_sid)
            private var selectIcon: ImageView? = itemView?.findViewById(R.id.iv_select)

            override fun initializeData(position: Int) {
                val item: ChannelInfoWithLiveBzType = data[position]
                titleView?.text = item.channelInfoDto.title
                // A living channel shows str_ongoing in #FF6959; any other channel shows
                // str_offline in #BBBBBB.
                liveStatusView?.text = if (item.channelInfoDto.isLiving) getString(R.string.str_ongoing) else getString(R.string.str_offline)
                liveStatusView?.setTextColor(Color.parseColor(if (item.channelInfoDto.isLiving) "#FF6959" else "#BBBBBB"))
                sidView?.text = "ID: ${SidHelper.getDisplaySid(item.channelInfoDto.sid, item.channelInfoDto.sidShort)}"
                selectIcon?.setImageResource(
                    if(selectedChannel?.channelInfoDto?.sid == item.channelInfoDto.sid) 2131166671 else 2131166670
                )

                // The listener is set again on every bind so that it captures the item currently
                // bound to this recycled holder.
                itemView.setOnClickListener {
                    onItemSelected?.invoke(item)
                }
            }
        }
    }

    override fun getTagName(): String {
        return "ChannelListDialog"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
