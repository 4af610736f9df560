/*
 * Lists the join applications of the current group with pull-to-refresh and load-more paging, and
 * lets the user agree to or refuse each one. ApplyViewModel does the fetching and auditing, and
 * its LiveData results come back through observers. The shared pageNum decides whether a result
 * replaces the list or is appended to it. An audit tap shows loading, and the applyChanged
 * observer hides it and rebinds only the changed row with the new status.
 */
package com.norvino.zenlara.apply

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.norvino.zenlara.R
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.base.BaseActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import tv.athena.util.toast.ToastUtil

class ApplyManagerActivity : BaseActivity() {

    companion object

    private val adapter by lazy { ApplyAdapter() }

    private val viewModel: ApplyViewModel by viewModels()

    /**
     * A value of 1 marks a refresh. Load-more increments it before fetching, so the first
     * load-more after a refresh requests page 2.
     */
    private var pageNum = 1

    private var pageSize = 20

    override val titleView: View?
        get() = findViewById<TextView>(R.id.tvTitleApply)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.groupchat_activity_apply)
        super.onCreate(savedInstanceState)
        findViewById<SmartRefreshLayout>(R.id.smartFresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartFresh).setRefreshFooter(ClassicsFooter(this))

        // With no current group id the screen closes before any listener is set or any fetch
        // starts.
        if (ZenlaRaSdk.getCurrentGroupId().isNullOrEmpty()) {
            ToastUtil.showToast("你已无审核权限")
            finish()
            return
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerViewApply).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewApply).adapter = adapter
        // Agree sends 1 and refuse sends 2 to audit, along with the item at the tapped position;
        // the loading shown here is hidden in the applyChanged observer.
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            showLoading()
            when (view.id) {
                R.id.ivAgree -> viewModel.audit(1, baseQuickAdapter!!.data.get(i) as FamilySvcAggregation.ApplyJoinFamilyInfo)
                R.id.ivRefuse -> viewModel.audit(2, baseQuickAdapter!!.data.get(i) as FamilySvcAggregation.ApplyJoinFamilyInfo)
            }
        }
        findViewById<SmartRefreshLayout>(R.id.smartFresh).setOnLoadMoreListener {
            viewModel.fetchApplyList(++pageNum, pageSize)
        }
        findViewById<SmartRefreshLayout>(R.id.smartFresh).setOnRefreshListener {
            refreshApplyList()
        }
        // The fetch starts before the observers are registered; LiveData still delivers the latest
        // value once the observer is active.
        refreshApplyList()
        viewModel.applyListResult.observe(this) {
            //刷新
            if (pageNum == 1) {
                findViewById<SmartRefreshLayout>(R.id.smartFresh)?.finishRefresh()
                val result = it?.applyJoinFamilyInfoList?.toMutableList()
                result?.let { it ->
                    ApplyRepository.applyUnDealNum.value = it.size
                    adapter.setNewData(it)
                }

            } else {
                findViewById<SmartRefreshLayout>(R.id.smartFresh)?.finishLoadMore()

                it?.applyJoinFamilyInfoList?.let { list ->
                    adapter.addData(list)
                }
            }
        }
        viewModel.errorCode.observe(this){
            // Error code 10050 is handled the same way as a missing group: a toast, then the
            // screen closes.
            if (it != null && it ==10050){
                ToastUtil.showToast("你已无审核权限")
                finish()
            }
        }

        viewModel.applyChanged.observe(this) {
            hideLoading()
            it?.let {
                // Finds the row by equality in the adapter data and passes the new status as the
                // payload, so only convertPayloads runs for that row.
                val index = adapter.data.indexOf(it.second)
                adapter.notifyItemChanged(index, it.first)
            }
        }
        adapter.setEmptyView(R.layout.groupchat_empty_user, findViewById(R.id.recyclerViewApply))

    }

    /**
     * Resets paging so the observer replaces the list instead of appending to it.
     */
    private fun refreshApplyList() {
        pageNum = 1
        viewModel.fetchApplyList(pageNum, pageSize)
    }
}
