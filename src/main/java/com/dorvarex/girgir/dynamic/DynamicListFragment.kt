/*
 * Shows one paged list of dynamics. The source int in the arguments, set by newInstance or a tab's
 * Bundle, picks the repository's paging flow in onViewCreated. That flow is collected in the
 * view's lifecycle scope and handed to a PagingDataAdapter, whose load-state listener toggles the
 * empty text. Binding each DynamicItem wires its clicks to the detail page, a like toggle, a chat
 * jump and the author's profile. The like toggle changes the item in place once the server agrees.
 */
package com.dorvarex.girgir.dynamic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import com.dorvarex.girgir.dynamic.bean.DynamicDetailSource
import com.dorvarex.girgir.dynamic.detail.DynamicDetailActivity
import com.dorvarex.girgir.dynamic.repository.DynamicRepository
import com.dorvarex.girgir.dynamic.repository.pagingsource.DynamicItem
import com.dorvarex.girgir.dynamic.widget.DynamicItemView
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.jxinsurance.tcqianshou.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import log.LogUtil

/**
 * A paged list of dynamics: the square, the user's own, or another user's (by [DynamicDetailSource]
 * in the arguments). A dynamic opens its detail page; its like, greeting and avatar act at once.
 */
class DynamicListFragment : Fragment() {

    companion object {
        private const val TAG = "DynamicListFragment"
        const val KEY_SOURCE = "source"
        const val KEY_UID = "uid"

        fun newInstance(source: Int, uid: Long): DynamicListFragment = DynamicListFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_SOURCE, source)
                putLong(KEY_UID, uid)
            }
        }

        fun fragmentTag(): String = TAG
    }

    private var list: RecyclerView? = null
    private val adapter = DynamicAdapter()

    /**
     * Read from the arguments on every access. Missing arguments give DYNAMIC_LIST, and from maps
     * any unknown int, including the 0 of an absent key, to DYNAMIC_LIST.
     */
    private val source: DynamicDetailSource
        get() = DynamicDetailSource.from(arguments?.getInt(KEY_SOURCE) ?: DynamicDetailSource.DYNAMIC_LIST.source)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dynamic_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val empty = view.findViewById<TextView>(R.id.dynamic_list_empty)
        // Only PROFILE_OTHER gets the other-profile empty text; every other source uses the
        // default one.
        empty.setText(if (source == DynamicDetailSource.PROFILE_OTHER) R.string.dynamic_list_empty_no_dynamic_desc_profile else R.string.dynamic_list_empty_no_dynamic_desc)
        list = view.findViewById<RecyclerView>(R.id.dynamic_list).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        adapter.addLoadStateListener { states ->
            val loaded = states.refresh is LoadState.NotLoading
            // The empty text shows only when the refresh load has finished without error and there
            // are no items. While loading or after an error it stays hidden.
            empty.visibility = if (loaded && adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
        val flow = when (source) {
            // Both own-list sources share the my-list flow. PROFILE_OTHER reads the uid, using 0
            // when arguments are absent. DYNAMIC_LIST and NOTIFY_PAGE fall to the square flow,
            // which is also given the view's lifecycle scope.
            DynamicDetailSource.MY_DYNAMIC_LIST, DynamicDetailSource.PROFILE_ME -> DynamicRepository.requestMyDynamicListVByPaging()
            DynamicDetailSource.PROFILE_OTHER -> DynamicRepository.requestOrthderDynamicListVByPaging(arguments?.getLong(KEY_UID) ?: 0L)
            else -> DynamicRepository.requestDynamicListVByPaging(viewLifecycleOwner.lifecycleScope)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels the pending submitData of older PagingData when newer data
            // arrives. The launch ends with the view, so a recreated view collects anew.
            flow.collectLatest { adapter.submitData(it) }
        }
    }

    fun scrollToTop() {
        list?.scrollToPosition(0)
    }

    /** Loads the list again from its first page. */
    fun refresh() {
        // The refresh state turns to Loading, which hides the empty text until the first page
        // comes back.
        adapter.refresh()
    }

    private fun onLike(item: DynamicItem, view: DynamicItemView) {
        val dynamic = item.info
        // likeFlag 1 counts as liked here, so tapping a liked item sends 2 and any other flag
        // sends 1. For example, flag 0 and likeNum 5 send 1; on success the flag becomes 1 and
        // likeNum becomes 6.
        val like = dynamic.likeFlag != 1
        DynamicRepository.likeDynamic(dynamic.dynamicInfo?.dynamicId, if (like) 1 else 2) { success ->
            if (!success) return@likeDynamic
            dynamic.likeFlag = if (like) 1 else 0
            dynamic.statisticsInfo?.let { it.likeNum += if (like) 1 else -1 }
            // View.post runs the redraw on the main thread, whichever thread the callback came on.
            view.post { view.updateDynamicPayload(dynamic) }
        }
    }

    /**
     * Item identity and content equality are left to DifferData's own comparisons.
     */
    private inner class DynamicAdapter : PagingDataAdapter<DifferData, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<DifferData>() {
        override fun areItemsTheSame(oldItem: DifferData, newItem: DifferData) = oldItem.areItemsTheSame(newItem)
        override fun areContentsTheSame(oldItem: DifferData, newItem: DifferData) = oldItem.areContentsTheSame(newItem)
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = DynamicItemView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // There is a single holder type; viewType is not used.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Null placeholders, and data that is not a DynamicItem, are not bound.
            val item = getItem(position) as? DynamicItem ?: return
            val view = holder.itemView as DynamicItemView
            view.updateDynamicData(item.info)
            // A missing dynamic or author id falls back to 0.
            val dynamicId = item.info.dynamicInfo?.dynamicId ?: 0L
            val authorUid = item.info.userInfo?.uid ?: 0L
            // The listeners are set again on every bind, so a recycled view acts for the item it
            // now shows.
            view.setOnClickListener {
                LogUtil.info(TAG, "open dynamic $dynamicId")
                DynamicDetailActivity.start(activity, dynamicId, false, source)
            }
            view.findViewById<View>(R.id.ll_dynamic_preview_comment).setOnClickListener {
                // The comment area opens the detail page with showSoftInput true; a tap on the row
                // itself passes false.
                DynamicDetailActivity.start(activity, dynamicId, true, source)
            }
            view.findViewById<View>(R.id.ll_dynamic_preview_like).setOnClickListener { onLike(item, view) }
            view.findViewById<View>(R.id.dynamic_preview_strike_up).setOnClickListener {
                AxisServices.getService(IUriService::class.java)?.handlerGirgirRouterJump(GirgirUriConstant.IM_CHAT, authorUid)
            }
            view.findViewById<View>(R.id.dynamic_user_avatar).setOnClickListener {
                AxisServices.getService(IUserService::class.java)?.toProfile(authorUid, fromCtx = activity)
            }
        }
    }
}
