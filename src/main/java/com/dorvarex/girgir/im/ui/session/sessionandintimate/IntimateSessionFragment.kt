/*
 * Shows the user's intimacy-ranked chat sessions in a paged list and keeps it in step with IM
 * connection events. On each resume the fragment either loads at once or, while the HMR state is
 * not Opened, sets needLoadOnOpen so that onIMOpenEvent loads later. Loading runs at most once per
 * viewCreated cycle and asks the shared activity-scoped ChatSessionListViewModel for data. The
 * view model's LiveData feeds the adapter, and the adapter's refresh callback switches between the
 * list and the empty view. The sort-order and online-only toggles write back into the view model.
 */
package com.dorvarex.girgir.im.ui.session.sessionandintimate

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.dpToPx
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.visible
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.paging.adapter.RefreshState
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.event.SessionPageSelectEvent
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.event.InvisibleChangeEvent
import com.dorvarex.girgir.im.impl.IntimacyConfigRepository
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.session.ChatSessionListViewModel
import com.dorvarex.girgir.im.ui.session.holder.SessionItemHolder
import com.syroren.im.HMR
import log.LogUtil
import storage.AppStorage
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

/**
 * 亲密度会话列表
 */
class IntimateSessionFragment : AbsBaseFragment() {

    /**
     * Read from the arguments only inside updateEmptyState, so it stays false until the first
     * loadData has run, and that includes any sort toggle made earlier.
     */
    private var fromFateRecommend = false
    /**
     * Set in onResume while HMR is not yet opened and cleared by onIMOpenEvent once it has
     * triggered the deferred load, so a single open event loads at most once.
     */
    private var needLoadOnOpen: Boolean = false
    private var viewModel: ChatSessionListViewModel? = null
    /**
     * Told true or false after each successful refresh, depending on whether the adapter ended up
     * empty; null means nobody is notified.
     */
    private var emptyStateCallback: ((Boolean) -> Unit)? = null

    private val sessionAdapter: SessionAdapter by lazy {
        SessionAdapter(arrayOf(SessionItemHolder()))
    }

    companion object {

        /**
         * The flag is stored under the same key that updateEmptyState later checks with
         * containsKey.
         */
        fun newInstance(isFromFateRecommend: Boolean) = IntimateSessionFragment().apply {
            arguments = Bundle().also {
                it.putBoolean("isFromFateRecommend", isFromFateRecommend)
            }
        }

    }

    @MessageBinding
    fun onIMOpenEvent(event: IMOpenStatusEvent) {
        LogUtil.info("IntimateSessionFragment", "onIMOpenEvent $event")
        // On close the list is emptied and viewCreated is cleared, so the next loadData requests
        // everything again instead of being skipped.
        if (event.isOpen.not()) {
            sessionAdapter.resetData(lifecycleScope, ArrayList())
            viewCreated = false
        } else if (needLoadOnOpen) {
            LogUtil.info("IntimateSessionFragment", "loadData after Hummer Open")
            needLoadOnOpen = false
            loadData()
        }
    }

    @MessageBinding
    fun onInvisibleChangeEvent(event: InvisibleChangeEvent) {
        LogUtil.info("IntimateSessionFragment", "onOnlineInvisibleEvent received event $event.")
        // Picks the other party of the change: if the current user is the operator, the affected
        // contact is relativeUid, otherwise it is the operator.
        var changedRelativeUid = if (event.operatorUid == UserSession.currentUid()) {
            event.relativeUid
        } else {
            event.operatorUid
        }

        // Stays -1 when no row matches, and then nothing is redrawn.
        var changedPosition = -1
        // Scans every row and keeps the last match. If rows 2 and 5 both hold the uid, only row 5
        // is refreshed.
        for (i in 0 until sessionAdapter.itemCount) {
            val sessionWithUsers = sessionAdapter.getData(i) as SessionWithUsers
            sessionWithUsers.user?.let {
                if (it.uid == changedRelativeUid) {
                    changedPosition = i
                }
            }
        }

        if (changedPosition != -1) {
            LogUtil.info("IntimateSessionFragment", "onOnlineInvisibleEvent $changedPosition changed.")
            sessionAdapter.notifyItemChanged(changedPosition)
        }

    }

    override fun onResume() {
        super.onResume()
        LogUtil.info("IntimateSessionFragment", "onResume")
        // The deferred flag is set only here. Once it is set, onIMOpenEvent performs the load when
        // an open event arrives.
        if (HMR.state() != HMR.State.Opened) {
            LogUtil.info("SessionListFragment", "loadDataFailWhenHummerNotOpen")
            needLoadOnOpen = true
        } else {
            loadData()
            // Runs on every resume while HMR is open, unlike loadData, which does nothing after
            // the first load.
            viewModel?.syncIntimateSessionUserLoginStatus()
        }
    }

    override fun setupViews() {
        super.setupViews()
        // The view model comes from the activity, so other fragments in the same activity share
        // its ordering and filter state.
        viewModel = ViewModelProvider(requireActivity()).get(ChatSessionListViewModel::class.java)
        viewModel?.orderByIntimateLiveData?.observe(this) {
            requireView().findViewById<TextView>(R.id.tv_orderby).text = getString(
                if (it) {
                    R.string.orderby_intimate
                } else {
                    R.string.orderby_updatetime
                }
            )
        }

        // This observer only hides the empty view when items exist. Showing the empty view is left
        // to the refresh-state listener in initViews.
        viewModel?.filteredSessionListLiveData?.observe(this) { pagingData ->
            pagingData?.let {
                sessionAdapter.submitData(lifecycleScope, it)
            }
            LogUtil.info("IntimateSessionFragment", "intimateSessionListData size= ${sessionAdapter.itemCount}")
            // Checks the adapter's count right after submitData, which is launched on
            // lifecycleScope.
            if (sessionAdapter.itemCount > 0) {
                // The visibility checks avoid calling gone() or visible() when the view is already
                // in that state.
                if (requireView().findViewById<EmptyListRetryContent>(R.id.empty_list_retry).visibility != View.GONE) {
                    requireView().findViewById<EmptyListRetryContent>(R.id.empty_list_retry).gone()
                }
                if (requireView().findViewById<RecyclerView>(R.id.rv_intimate_session).visibility != View.VISIBLE) {
                    requireView().findViewById<RecyclerView>(R.id.rv_intimate_session).visible()
                }
            }
        }
    }


    override fun initViews(savedInstanceState: Bundle?) {
        sessionAdapter.setLoadMoreEnabled(true)
        sessionAdapter.setRefreshEnabled(true)
        requireView().findViewById<RecyclerView>(R.id.rv_intimate_session).adapter = sessionAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_intimate_session).layoutManager =
            LinearLayoutManagerWrapper(requireContext())

        (requireView().findViewById<RecyclerView>(R.id.rv_intimate_session).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        sessionAdapter.setOnItemClickListener { _, _, position ->
            when (sessionAdapter.getItemViewType(position)) {
                // Only rows of view type 1 open a chat. Clicks on any other view type are ignored.
                1 -> {
                    val sessionWitUsers = sessionAdapter.getData(position) as SessionWithUsers
                    LogUtil.info(
                        "IntimateSessionFragment",
                        "[setOnItemClickListener] ${sessionWitUsers.user?.uid}"
                    )
                    // The source becomes ROOM_DIALOG when the adapter reports isFromRoom and
                    // INTIMATE otherwise. The current sort flag, which may be null, is passed
                    // along.
                    ChatActivity.open(
                        activity, sessionWitUsers.session.sessionUid,
                        if (sessionAdapter.isFromRoom()) ChatFrom.ROOM_DIALOG else ChatFrom.INTIMATE,
                        true,
                        viewModel?.orderByIntimateLiveData?.value
                    )
                }
                else -> {
                }
            }
        }
        sessionAdapter.setOnItemLongClickListener { _, _, position ->
            sessionAdapter.getData(position)?.let {
                // Long-press asks for confirmation before deleting, and only for session rows. The
                // deletion itself goes through IMDataRepository rather than the adapter.
                if (it is SessionWithUsers) {
                    CommonDialog.Builder()
                        .content(getString(R.string.im_delete_chat_session))
                        .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                IMDataRepository.deleteSession(it.session)
                            }
                        }).build().show(this)
                }
            }
        }

        sessionAdapter.addOnRefreshStateListener {
            LogUtil.info("IntimateSessionFragment", "addOnRefreshStateListener")

            // Only RefreshState.Success changes the layout. Other states leave the list and the
            // empty view as they are.
            when (it) {
                is RefreshState.Success -> {
                    if (sessionAdapter.itemCount == 0) {
                        // The safe view lookups let a late callback after the view is destroyed do
                        // nothing instead of throwing.
                        view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)
                            ?.let { it1 ->
                                it1.visible()
                            }
                        view?.findViewById<RecyclerView>(R.id.rv_intimate_session)?.let {
                            it.gone()
                        }
                        emptyStateCallback?.invoke(true)
                        LogUtil.info("IntimateSessionFragment", "empty_list_retry visible")
                    } else {
                        view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)
                            ?.let {
                                it.gone()
                            }
                        view?.findViewById<RecyclerView>(R.id.rv_intimate_session)?.let {
                            it.visible()
                        }
                        emptyStateCallback?.invoke(false)
                        LogUtil.info("IntimateSessionFragment", "empty_list_retry gone")
                    }

                }
                else -> {
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_online_session)
            .setOnClickListener {
                val img = requireView().findViewById<ImageView>(R.id.iv_online_session)
                // The image's selected state is the only record of the online filter. The view
                // model gets the same boolean.
                img.isSelected = !img.isSelected
                viewModel?.setFilterEnabled(img.isSelected)
                ServiceHub.get(IHiido::class.java)?.sendEvent(
                    "30201",
                    "0011",
                    if (img.isSelected) "1" else "2"
                )
            }

        requireView().findViewById<TextView>(R.id.tv_orderby)
            .setOnClickListener {
                // Example: with a current value of true, newValue is false, false is saved under
                // isOrderByIntimate, and the event sends "1". With a null value, newValue stays
                // null, false is saved, and the event sends "2".
                viewModel?.orderByIntimateLiveData?.let {
                    val newValue = it.value?.not()
                    it.value = newValue
                    AppStorage.configStore()?.putBoolean("isOrderByIntimate", it.value == true)
                    // The first visible session, if any, goes to switchIsOrderByIntimate together
                    // with fromFateRecommend. With an empty list it passes null.
                    val data = if (sessionAdapter.itemCount > 0 && sessionAdapter.getData(0) is SessionWithUsers) {
                        (sessionAdapter.getData(0) as SessionWithUsers).session
                    } else {
                        null
                    }

                    viewModel?.switchIsOrderByIntimate(fromFateRecommend, data)
                    // The scroll to the top runs 300 ms after the switch is requested, not at
                    // once.
                    requireView().findViewById<RecyclerView>(R.id.rv_intimate_session).postDelayed({
                        scrollListToTop()
                    }, 300L)
                    ServiceHub.get(IHiido::class.java)?.sendEvent(
                        "30201",
                        "0015",
                        if (it.value == false) "1" else "2"
                    )
                }
            }
    }

    private fun scrollListToTop() {
        // Guards the delayed scroll, since the fragment may no longer be added when the posted
        // runnable fires.
        if (isAdded) {
            requireView().findViewById<RecyclerView>(R.id.rv_intimate_session).scrollToPosition(0)
        }
    }

    /**
     * 更新空态展示
     */
    private fun updateEmptyState() {
        // containsKey keeps any existing value when the arguments lack the key. requireArguments
        // is safe here because arguments is already known to be non-null.
        arguments?.let {
            if (it.containsKey("isFromFateRecommend")) {
                fromFateRecommend = requireArguments().getBoolean("isFromFateRecommend", false)
            }
        }
        // The recommend variant hides the sort, filter and divider views and shows an empty state
        // with no button, pushed 127 dp down. The normal variant puts the intimacy limit into its
        // message and shows a button.
        if (fromFateRecommend) {
            requireView().findViewById<TextView>(R.id.tv_orderby).gone()
            requireView().findViewById<LinearLayout>(R.id.ll_online_session).gone()
            requireView().findViewById<View>(R.id.view_interval).gone()
            requireView().findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.showEmptyWithoutBtn(
                getString(R.string.temporary_nothing_recommend),
                "",
                R.drawable.ico_list_empty
            )
            requireView().findViewById<EmptyListRetryContent>(R.id.empty_list_retry)
                .setIconMarginTop(127.dpToPx())
        } else {
            view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.showEmpty(
                getString(
                    R.string.im_intimate_empty,
                    IntimacyConfigRepository.getLimit()
                ),
                getString(R.string.room_empty_nodata_btn),
                R.drawable.img_intimate_empty
            )
        }
        view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)
            ?.setOnRetryListener {
                // The retry button posts SessionPageSelectEvent through Sly and logs an event. It
                // does not reload this list itself.
                Sly.post(SessionPageSelectEvent())
                ServiceHub.get(IHiido::class.java)?.sendEvent(
                    "30201",
                    "0001"
                )
            }
        view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)
            ?.setTitleColor(Color.parseColor("#999999"))
    }

    private fun loadData() {
        // Guarded by the base-class viewCreated flag, so repeated resumes do not reload. Only an
        // IM close event in this fragment resets the flag.
        if (viewCreated.not()) {
            LogUtil.info(
                "IntimateSessionFragment",
                "loadData 第一次页面真实展示才请求数据"
            )
            viewCreated = true
            viewModel?.getIntimateSessionListData()
            viewModel?.filteredSessionListLiveData
            viewModel?.syncUserIntimacyHotList()
            // Runs after the requests, which makes the recommend-mode flag available only from
            // this point.
            updateEmptyState()
        }
    }

    override fun getRootViewLayoutResId2(): Int {
        return R.layout.im_fragment_intimate_session
    }

    override fun getTags(): String {
        return "IntimateSessionFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Replaces any earlier callback. Only the latest one is invoked on refresh success.
     */
    fun setEmptyStateCallback(callBack: ((Boolean) -> Unit)) {
        emptyStateCallback = callBack
    }
}
