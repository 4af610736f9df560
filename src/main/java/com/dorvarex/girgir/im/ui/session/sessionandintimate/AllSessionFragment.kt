/*
 * Shows the session list in a paged RecyclerView and reacts to taps, long presses and load
 * results. The data comes from a ChatSessionListViewModel scoped to the activity, whose paging
 * data is pushed into SessionAdapter. initViews wires the list and its listeners before setupViews
 * starts the data. Sessions are looked up by adapter position, and a position that gives no
 * SessionWithUsers is ignored.
 */
package com.dorvarex.girgir.im.ui.session.sessionandintimate

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.widget.paging.adapter.RefreshState
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.session.ChatSessionListViewModel
import com.dorvarex.girgir.im.ui.session.holder.SessionItemHolder

/**
 * All sessions, pinned and official first, then the newest; a tap opens the chat, a long press
 * offers to delete the session.
 */
class AllSessionFragment : AbsBaseFragment() {

    /**
     * Null until setupViews runs.
     */
    private var viewModel: ChatSessionListViewModel? = null

    private val sessionAdapter: SessionAdapter by lazy {
        SessionAdapter(arrayOf(SessionItemHolder()))
    }

    override fun getRootViewLayoutResId2(): Int = R.layout.im_fragment_all_session

    override fun initViews(savedInstanceState: Bundle?) {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_all_session)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = sessionAdapter
        sessionAdapter.setOnItemClickListener { _, _, position ->
            val session = sessionAdapter.getData(position) as? SessionWithUsers ?: return@setOnItemClickListener
            ChatActivity.open(activity, session.session.sessionUid, ChatFrom.SESSION, true, false)
        }
        sessionAdapter.setOnItemLongClickListener { _, _, position ->
            val session = sessionAdapter.getData(position) as? SessionWithUsers ?: return@setOnItemLongClickListener
            // The fragment removes nothing itself; confirming only passes the session to
            // IMDataRepository.deleteSession.
            CommonDialog.Builder()
                .content(getString(R.string.im_delete_chat_session))
                .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        IMDataRepository.deleteSession(session.session)
                    }
                }).build().show(this)
        }
        // Only a finished refresh updates the empty view. It shows when the adapter has no items,
        // and a loading or failed refresh leaves it as it was.
        sessionAdapter.addOnRefreshStateListener {
            if (it is RefreshState.Success) {
                view?.findViewById<TextView>(R.id.tv_all_session_empty)?.visibility =
                    if (sessionAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }
    }

    override fun setupViews() {
        // The view model is scoped to the activity, so every fragment of that activity shares it
        // and its session LiveData.
        viewModel = ViewModelProvider(requireActivity()).get(ChatSessionListViewModel::class.java)
        // The LiveData is observed with the view's lifecycle, so a recreated view subscribes again
        // and a destroyed view stops receiving pages. Null paging data is skipped.
        viewModel?.sessionListLiveData?.observe(viewLifecycleOwner) { pagingData ->
            pagingData?.let { sessionAdapter.submitData(lifecycleScope, it) }
        }
        // The load is requested only after the observer is in place.
        viewModel?.getSessionListData()
    }

    override fun getTags(): String = "AllSessionFragment"
}
