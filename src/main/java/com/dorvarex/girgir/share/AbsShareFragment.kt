/*
 * A base fragment lists users to share with in a RecyclerView and sends an invite when the adapter
 * calls back through the Callback interface. initViews runs three steps in order: it builds the
 * adapter and list, launches the subclass's observeData in lifecycleScope, then attaches an item
 * click listener that opens the tapped user's profile. Subclasses supply the title resource and
 * the share source string sent with invites, and push results through updateData, which replaces
 * the adapter data and toggles a lazily built empty view. Once onDestroy clears the adapter, the
 * adapter calls in updateData and initListener do nothing.
 */
package com.dorvarex.girgir.share

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import axis.ServiceHub
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.share.adapter.InnerShareAdapter
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.bean.AppShareData
import kotlinx.android.synthetic.main.fragment_app_inner_share.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import log.LogUtil

abstract class AbsShareFragment : AbsBaseFragment(), InnerShareAdapter.Callback {

    companion object

    private var shareData: ShareData? = null
    private var adapter: InnerShareAdapter? = null

    /**
     * Built on first read, which happens in updateData; createEmptyView registers it with the
     * adapter at that moment, so a first read before setupShareViews would leave it unattached.
     * NONE means no locking, so it should be read from one thread.
     */
    private val mEmptyView by lazy(LazyThreadSafetyMode.NONE) {
        createEmptyView()
    }

    override fun getReportPosition(): Int = com.dorvarex.girgir.hiidocommon.R.layout.fragment_app_inner_share

    override fun getRootViewLayoutResId2(): Int = R.layout.fragment_app_inner_share

    abstract suspend fun observeData(scope: CoroutineScope)

    abstract fun itemCount(): Int

    abstract fun title(): Int

    abstract fun shareSource(): String

    abstract fun loadData()

    /**
     * setupShareViews must come first, because initListener and updateData only reach the adapter
     * it creates.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setupShareViews()
        initShareObservers()
        initListener()
    }

    fun initListener() {
        // Sets no listener while adapter is null, so this depends on setupShareViews having run.
        adapter?.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as AppShareData
            LogUtil.debug("BaseShareFragment", "setOnItemClickListener() position: $position, uid: ${data.userInfo.uid}")
            ServiceHub.getService(IUserService::class.java)?.toProfile(data.userInfo.uid)
        }
    }

    private fun setupShareViews() {
        adapter = InnerShareAdapter().apply { setCallback(this@AbsShareFragment) }
        rv_share_content.adapter = adapter
        rv_share_content.layoutManager = LinearLayoutManager(context)
        rv_share_inner_hint.text = getString(title())
    }

    private fun initShareObservers() {
        // The coroutine is cancelled with the fragment's lifecycle, and passing this scope lets
        // subclasses start child coroutines under it.
        lifecycleScope.launch {
            observeData(this)
        }
    }

    override fun sendInviteMsg(uid: Long, callback: ((Boolean) -> Unit)?) {
        // Any status other than 200 shows the server's message, and the callback receives true in
        // both cases.
        InviteMsgReq(uid, null, shareSource()).send { res: GirgirLiveplay.InviteEnterRoomResp ->
            when (res.status.status) {
                200 -> Unit
                else -> ToastUtils.showShortToast(res.status.msg)
            }
            callback?.invoke(true)
        }
    }

    override fun onDestroy() {
        adapter = null
        super.onDestroy()
    }

    /**
     * Hands the list to the adapter and shows the empty hint when there is nothing to share with.
     */
    fun updateData(list: List<AppShareData>) {
        adapter?.setNewData(list)
        // An empty list shows the hint text with no button; a non-empty list hides the view again.
        if (list.isEmpty()) {
            mEmptyView.showEmptyWithoutBtn(getString(R.string.social_share_no_data_hint), null, 0)
        } else {
            mEmptyView.visibility = android.view.View.GONE
        }
    }

    private fun createEmptyView(): EmptyListRetryContent =
        EmptyListRetryContent(requireContext()).also { adapter?.setEmptyView(it) }
}
