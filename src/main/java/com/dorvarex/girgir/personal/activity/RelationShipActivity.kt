/*
 * Lists the current user's follows, followers, friends or blocked users, chosen by the type and
 * status extras, and pages through them with RelationShipViewModel. The first page loads in
 * onCreate, and more load when the list is scrolled down to its last row. The observer replaces or
 * appends the rows. Row actions go through RelationRepository; on success the row's followStatus
 * is set in place from statusAfter and redrawn.
 */
package com.dorvarex.girgir.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.adapter.RelationShipAdapter
import com.dorvarex.girgir.personal.viewmodel.RelationShipViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.been.BlockResultEvent
import com.dorvarex.girgir.repository.RelationRepository
import com.girgir.proto.nano.GirgirUser
import tv.athena.core.sly.Sly

/**
 * A relation list of the current user: [type] 1 with [status] 1 following, 2 followers, 3 friends
 * (URI FOLLOWING_LIST, FANS, FRIEND_LIST); [type] 2 the block list (URI BLOCK_LIST). Rows follow,
 * unfollow, block and unblock in place and open the user's profile.
 */
class RelationShipActivity : BaseActivity(), RelationShipAdapter.OnOperateListener {

    companion object {
        private const val KEY_TYPE = "relationship_type"
        private const val KEY_STATUS = "relationship_status"

        fun start(activity: Activity, type: Int, status: Int) {
            activity.startActivity(Intent(activity, RelationShipActivity::class.java)
                .putExtra(KEY_TYPE, type).putExtra(KEY_STATUS, status))
        }
    }

    /**
     * Both default to 1, the following list, when the extra is missing.
     */
    private var type = 1
    private var status = 1
    /**
     * Set from each successful load; once true, scrolling asks for no more pages.
     */
    private var noMore = false
    private lateinit var adapter: RelationShipAdapter
    private lateinit var viewModel: RelationShipViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.personal_activity_relationship)
        type = intent.getIntExtra(KEY_TYPE, 1)
        status = intent.getIntExtra(KEY_STATUS, 1)
        findViewById<TextView>(R.id.tv_title).setText(titleRes())
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        adapter = RelationShipAdapter(type, status)
        adapter.operateListener = this
        val list = findViewById<RecyclerView>(R.id.rv_relation)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls count, and only while the last row is visible. viewModel
                // is assigned later in onCreate, but the listener reads it only when a scroll
                // happens.
                if (dy > 0 && !noMore && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    viewModel.loadMore(type, status)
                }
            }
        })

        viewModel = ViewModelProvider(this).get(RelationShipViewModel::class.java)
        viewModel.loadResultLiveData.observe(this, Observer { result ->
            if (result.isSuccess) {
                noMore = result.isNoMore
                val data = result.data ?: emptyList()
                // A null data list counts as empty; a load-more result appends it, and any other
                // result replaces the rows.
                if (result.isLoadMore) adapter.addData(data) else adapter.setData(data)
            }
            // Runs after failed loads too, so an empty list shows the empty view either way.
            findViewById<TextView>(R.id.tv_empty).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        })
        viewModel.loadData(type, status)
    }

    /**
     * type 2 is checked before status, so a start with 2, 0 shows the block list title; any status
     * other than 2 or 3 shows following.
     */
    private fun titleRes(): Int = when {
        type == 2 -> R.string.personal_block_list
        status == 2 -> R.string.personal_followers
        status == 3 -> R.string.personal_friends
        else -> R.string.personal_following
    }

    override fun follow(position: Int, user: GirgirUser.UserInfo) = operate(position, user, RelationRepository.OP_FOLLOW)

    override fun unFollow(position: Int, user: GirgirUser.UserInfo) = operate(position, user, RelationRepository.OP_UNFOLLOW)

    override fun block(position: Int, user: GirgirUser.UserInfo) = operate(position, user, RelationRepository.OP_BLOCK)

    override fun unBlock(position: Int, user: GirgirUser.UserInfo) = operate(position, user, RelationRepository.OP_UNBLOCK)

    override fun toProfile(user: GirgirUser.UserInfo) {
        ServiceHub.getService(IUserService::class.java)?.toProfile(user.uid, fromCtx = this)
    }

    /** On success the row takes the status the operation leads to. */
    private fun operate(position: Int, user: GirgirUser.UserInfo, op: Int) {
        // Both outcomes switch to the main thread before touching views.
        RelationRepository.operate(user.uid, op, object : IDataCallback<Int> {
            override fun onDataLoaded(data: Int) {
                runOnUiThread {
                    // The row is looked up again by its position when the answer arrives; if the
                    // list is shorter by then, nothing changes.
                    val item = adapter.data.getOrNull(position) ?: return@runOnUiThread
                    item.followStatus = statusAfter(item.followStatus, op)
                    adapter.notifyItemChanged(position)
                    // Only a block is announced to other listeners, with the user's uid.
                    if (op == RelationRepository.OP_BLOCK) Sly.post(BlockResultEvent(user.uid))
                }
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                // An empty server message falls back to the network error text.
                runOnUiThread { ToastUtil2.show(msg.ifEmpty { getString(R.string.network_error) }) }
            }
        })
    }

    /**
     * Follow statuses: 1 I follow them, 2 they follow me (or none), 3 both. Block list: 1 blocked,
     * 0 unblocked.
     */
    private fun statusAfter(old: Int, op: Int): Int = when (op) {
        // Following from 2 gives 3, and from 1 or 0 gives 1; unfollowing from 3 gives 2, and from
        // anything else 0. Block gives 1; unblock, like any other op, gives 0.
        RelationRepository.OP_FOLLOW -> if (old == 2) 3 else 1
        RelationRepository.OP_UNFOLLOW -> if (old == 3) 2 else 0
        RelationRepository.OP_BLOCK -> 1
        else -> 0
    }
}
