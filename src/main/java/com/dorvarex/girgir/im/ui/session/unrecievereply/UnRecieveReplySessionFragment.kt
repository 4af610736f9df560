/*
 * Lists the un-replied sessions through its own Pager rather than a view model. setupViews builds
 * a Pager over IMDataRepository's un-replied source, drops sessions that have no user and submits
 * each new set of pages to SessionAdapter. initViews sets up the list, the tap that opens a chat
 * and the empty view. It reuses the all-sessions layout and its view ids, and offers no long
 * press.
 */
package com.dorvarex.girgir.im.ui.session.unrecievereply

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.filter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.widget.paging.adapter.RefreshState
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.session.holder.SessionItemHolder
import com.dorvarex.girgir.im.ui.session.sessionandintimate.SessionAdapter
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** The sessions the user wrote in and got no answer yet (IMDataRepository's un-replied list); a tap opens the chat. */
class UnRecieveReplySessionFragment : AbsBaseFragment() {

    /**
     * The adapter is created on first use, in initViews.
     */
    private val sessionAdapter: SessionAdapter by lazy { SessionAdapter(arrayOf(SessionItemHolder())) }

    override fun getRootViewLayoutResId2(): Int = R.layout.im_fragment_all_session

    override fun initViews(savedInstanceState: Bundle?) {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_all_session)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = sessionAdapter
        sessionAdapter.setOnItemClickListener { _, _, position ->
            val session = sessionAdapter.getData(position) as? SessionWithUsers ?: return@setOnItemClickListener
            ChatActivity.open(activity, session.session.sessionUid, ChatFrom.SESSION, true, false)
        }
        sessionAdapter.addOnRefreshStateListener {
            // Same empty-view rule as the full list. Here it also counts only the rows left after
            // sessions without a user are dropped.
            if (it is RefreshState.Success) {
                view?.findViewById<TextView>(R.id.tv_all_session_empty)?.visibility =
                    if (sessionAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }
    }

    override fun setupViews() {
        // Collection runs in the view's lifecycle scope and stops when the view is destroyed.
        // collectLatest drops work for an older PagingData when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            // The page size is read from app config when setupViews runs. Placeholders are off, so
            // the adapter holds only loaded items.
            Pager(PagingConfig(pageSize = AppConfigV2.getInt(AppConfigKey.PAGING_QUERY_SIZE), enablePlaceholders = false)) {
                // The factory is called again for each new PagingSource, for example after the
                // source is invalidated.
                IMDataRepository.getSessionPagerListByUnRecieveReply()
            }.flow.map { data -> data.filter { it.user != null } }
                .collectLatest { sessionAdapter.submitData(viewLifecycleOwner.lifecycleScope, it) }
        }
    }

    override fun getTags(): String = "UnRecieveReplySessionFragment"
}
