/*
 * Shows the call-record screen: a horizontal strip of recommended callers and a vertical, paged
 * list of past calls. The fragment shares its data source with the other screens of the same
 * activity. It reacts to that source's LiveData: lists, refresh and load-more completion, and end
 * of data. It also forwards pull-to-refresh, load-more and item taps back to the same source. The
 * recommendation strip shows only when the user's personality-recommend setting is on and
 * recommendations have loaded. It is rechecked whenever the fragment becomes visible.
 */
package com.dorvarex.girgir.im.ui.session.callrecord

import com.girgir.proto.nano.GirgirLiveplay
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.orFalse
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.profile.api.IUserService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Random

class CallRecordFragment : AbsBaseFragment() {

    companion object {

        val TAG = "CallRecordFragment"
    }

    /**
     * Created on first use, so the same adapter instance survives and is reused by the callbacks
     * wired in initViews.
     */
    private val reComCallAdapter: ReComCallAdapter by lazy {
        ReComCallAdapter()
    }

    private val callRecordAdapter: CallRecordAdapter by lazy {
        CallRecordAdapter()
    }

    /**
     * Stays null until setupViews runs, so every use goes through a safe call and does nothing
     * before then.
     */
    private var viewModel: CallRecordViewModel? = null

    override fun getTags(): String {
        return TAG
    }

    override fun getRootViewLayoutResId2(): Int {
        return R.layout.im_activity_call_record
    }

    /**
     * The personalisation setting is read fresh inside updateRecomVisibility, so rechecking on
     * each show catches a change made elsewhere.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean, tag: String) {
        super.setUserVisibleHint(isVisibleToUser, tag)
        if (isVisibleToUser) {
            updateRecomVisibility()
        }
    }

    override fun setupViews() {
        super.setupViews()
        // Scoped to the activity, so any other fragment of the same activity asking for
        // CallRecordViewModel gets this same instance and its data.
        viewModel = ViewModelProvider(requireActivity())[CallRecordViewModel::class.java]
        viewModel?.recommendCalls?.observe(this, Observer {
            onRecomCallLoaded(it)
        })
        viewModel?.callRecords?.observe(this, Observer {
            onCallRecordChanged(it)
        })
        // The initial load passes true, while the change button below passes false.
        viewModel?.initAndUpDateReComData(true)
        viewModel?.refreshFinished?.observe(this, Observer {
            onRefreshStateChanged(it)
        })
        viewModel?.loadMoreFinished?.observe(this, Observer {
            onLoadMoreStateChanged(it)
        })
        viewModel?.empty?.observe(this, Observer {
            onNoMoreDataChanged(it)
        })
        viewModel?.refreshCallRecords()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.tv_recom_call).apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            adapter = reComCallAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rv_call_record).apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.VERTICAL
            }
            adapter = callRecordAdapter
        }
        requireView().findViewById<LinearLayout>(R.id.ll_change_re_com).setOnClickListener {
            viewModel?.initAndUpDateReComData(false)
            ServiceHub.getService(IHiido::class.java)?.sendEvent("54001", "0002")
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).apply {
            setOnRefreshListener {
                viewModel?.refreshCallRecords()
            }
            setOnLoadMoreListener {
                viewModel?.loadNextPage()
            }
        }
        // Opens the chat screen and also calls prepareCall; if the fragment has no context
        // (detached), neither happens.
        reComCallAdapter.setChatCallback {
            context?.let { ct ->
                ChatActivity.navigate(ct, it, ChatFrom.CALL_RECORD)
                viewModel?.prepareCall(ct, it)
            }
        }
        reComCallAdapter.setVideoCallback {
            context?.let { ct ->
                viewModel?.startVideoCall(ct, it)
            }
        }
        reComCallAdapter.setItemClickCallback {
            context?.let { ct ->
                viewModel?.startChat(ct, it)
            }
        }
        callRecordAdapter.setVideoCallback {
            context?.let { ct ->
                viewModel?.startVideoCall(ct, it)
            }
            // The event is sent outside the context check, so it fires even when no call is
            // started.
            ServiceHub.getService(IHiido::class.java)?.sendEvent("54001", "0004", it.toString())
        }
        callRecordAdapter.setVoiceCallback {
            context?.let { ct ->
                viewModel?.startAudioCall(ct, it)
            }
            ServiceHub.getService(IHiido::class.java)?.sendEvent("54001", "0004", it.toString())
        }
        callRecordAdapter.setItemClickListener {
            context?.let { safeContext ->
                viewModel?.prepareCall(safeContext, it)
            }
        }
    }

    private fun onRecomCallLoaded(recomCallList: ArrayList<GirgirLiveplay.RecommendCallItem>) {
        updateRecomVisibility()
        // Shows at most 4 recommendations, for example 4 random ones out of 10, or both when only
        // 2 arrived.
        reComCallAdapter.setItems(randomPick(4, recomCallList))
    }

    private fun onCallRecordChanged(callRecord: ArrayList<GirgirLiveplay.CallRecordItem>) {
        // The empty-state layout is shown only for an empty list and hidden otherwise.
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = if (callRecord.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        callRecordAdapter.setItems(callRecord)
    }

    private fun onRefreshStateChanged(finished: Boolean) {
        // Only true stops the refresh animation; false leaves it running.
        if(finished) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
        }
    }

    private fun onLoadMoreStateChanged(finished: Boolean) {
        if(finished) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishLoadMore()
        }
    }

    private fun onNoMoreDataChanged(empty: Boolean) {
        // When empty is true, load-more is switched off so paging stops.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setEnableLoadMore(!empty)
    }

    private fun updateRecomVisibility() {
        // Both the user setting and a non-empty recommendation list are needed. A missing service
        // or a list that hasn't loaded yet yields null, which orFalse makes false, so the strip
        // stays hidden.
        val personalityRecommend = ServiceHub.getService(IUserService::class.java)?.isOpenPersonalityRecommend()
                .orFalse() && viewModel?.recommendCalls?.value?.isNotEmpty().orFalse()
        requireView().findViewById<LinearLayout>(R.id.ll_recom_call_layout)?.apply {
            visibility = if (personalityRecommend) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The call-record title is toggled together with the strip, so it is hidden whenever the
        // strip is.
        requireView().findViewById<TextView>(R.id.tv_title_call_record).apply {
            visibility = if (personalityRecommend) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Picks up to [count] distinct random elements from [list], leaving [list] untouched.
    private fun <T> randomPick(count: Int, list: ArrayList<T>): ArrayList<T> {
        // Works on a copy so removing picked items never changes the caller's list.
        val data = list.clone() as ArrayList<T>
        val random = Random()
        val result = ArrayList<T>()
        var i = 0
        // The loop stops after count picks or when the copy runs out. With count 4 and 3 items, it
        // returns all 3 in random order.
        while (i < count && data.isNotEmpty()) i++.also {
            val temp = data[random.nextInt(data.size)]
            result.add(temp)
            // Removal is by value and drops the first equal element, so each pick shrinks the copy
            // by one.
            data.remove(temp)
        }
        return result
    }
}
