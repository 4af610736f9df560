/*
 * Shows a vertical list of notification messages about dynamics and lets the user open a dynamic's
 * detail or the sender's profile. onCreate builds the list and its adapter before subscribing to
 * the view model, because the observer writes into the adapter through a nullable reference and
 * would drop data if the adapter did not exist yet. The adapter's empty view starts in a loading
 * state. A non-empty result is appended to the adapter, and a null or empty one switches that view
 * to an empty message. Row clicks go to the dynamic detail service and avatar clicks go to the
 * user profile service, both looked up through Axis.
 */
package com.dorvarex.girgir.home.dynamic.notify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ImageUrlUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.TimeFormatter
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.ViewClickBinder
import com.dorvarex.girgir.home.api.IDynamicService
import com.dorvarex.girgir.home.bean.DynamicDetailSource
import com.dorvarex.girgir.profile.api.IUserService
import com.jxinsurance.tcqianshou.R
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.NotifyMsg
import kotlin.LazyThreadSafetyMode
import tv.athena.core.axis.Axis

class DynamicNotifyActivity : BaseActivity() {

    companion object {
        private val TAG = "DynamicNotifyActivity"
        /**
         * Pixel size of a 50dp square, used both to size the image URL and as the Glide target
         * size, so the server image matches the view.
         */
        val avatarSize = DensityUtil.dp(50)
        val coverSize = DensityUtil.dp(50)
        fun start(context: Context) {
            context.startActivity(Intent(context, DynamicNotifyActivity::class.java))
        }
    }

    /**
     * Obtained through ViewModelProvider for this activity, so the same instance and its LiveData
     * outlive a configuration change.
     */
    private val viewModel: DynamicNotifyViewModel by lazy { ViewModelProvider(this).get(DynamicNotifyViewModel::class.java) }
    /**
     * Assigned in initViews; the click listeners reach it through this@DynamicNotifyActivity
     * because their own adapter parameter is shadowed.
     */
    private var adapter: DynamicNotifyAdapter? = null
    /**
     * Not synchronized because it is touched only from onCreate and LiveData observer callbacks,
     * both on the main thread; the first access creates it already showing loading.
     */
    private val emptyView: EmptyListRetryContent by lazy(LazyThreadSafetyMode.NONE) { createEmptyView() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_notify)
        initViews()
        observeNotifies()
        viewModel.fetchDynamicNotifies()
    }

    private fun observeNotifies() {
        viewModel.observeNotifies(this, Observer { it ->
            if (it.isNullOrEmpty()) {
                showEmptyState()
            } else {
                // addData appends rather than replaces, so each emission adds rows after the
                // existing ones.
                adapter?.addData(it)
            }
        })
    }

    private fun showEmptyState() {
        emptyView.showEmptyWithoutBtn(getString(R.string.no_dynamic_notifies), "", R.drawable.com_dorvarex_girgir_dynamic_image_empty)
    }

    private fun initViews() {
        ViewClickBinder.bindClick(findViewById<ImageView>(R.id.dynamic_notify_top_back)) {
            finish()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.dynamic_notify_list)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = DynamicNotifyAdapter(R.layout.com_dorvarex_girgir_item_dynamic_notify)
        // The adapter shows this view only while it holds no data, so the loading state stays
        // visible until the first non-empty result arrives.
        adapter!!.setEmptyView(emptyView)
        adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                this@DynamicNotifyActivity.adapter?.getItem(position)?.let {
                    // Rows without show info are ignored, because there is no dynamic id to open.
                    val showInfo = (it as NotifyMsg).simpleDynamicShowInfo ?: return
                    // If the service is not registered, the safe call does nothing.
                    Axis.getService(IDynamicService::class.java)?.showDynamicDetail(this@DynamicNotifyActivity, showInfo.dynamicId, source = DynamicDetailSource.NOTIFY_PAGE)
                }
            }
        })
        adapter!!.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Only the avatar view is handled; clicks on other child views are ignored.
                if (view.id == R.id.dynamic_notify_avatar_item) {
                    openUserProfile(this@DynamicNotifyActivity.adapter?.getItem(position) as NotifyMsg?)
                }
            }
        })
        recyclerView.adapter = adapter
    }

    private fun openUserProfile(notifyMsg: NotifyMsg?) {
        notifyMsg?.userInfo?.let {
            Axis.getService(IUserService::class.java)?.showUserProfile(uid = it.uid, from = "13", context = this)
        }
    }

    private fun createEmptyView(): EmptyListRetryContent {
        return EmptyListRetryContent(this, null, 0).apply {
            showLoading()
        }
    }

    /**
     * Items are typed Any and cast in convert, so anything other than a NotifyMsg added to this
     * adapter would throw there.
     */
    class DynamicNotifyAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: Any) {
            bindItem(holder, item as NotifyMsg)
        }

        protected fun bindItem(holder: BaseViewHolder, item: NotifyMsg) {
            item.userInfo?.let {
                GlideUtils.load(holder.getView(R.id.dynamic_notify_avatar_item), ImageUrlUtil.buildUrl(it.avatarUrl, (avatarSize), (avatarSize)), avatarSize, avatarSize)
                holder.setText(R.id.dynamic_notify_username, it.nickName)
                // Gender 0 shows ic_male_f, 1 shows ic_female_f, and any other value hides the
                // icon.
                when (it.gender) {
                    0 -> {
                        holder.setVisible(R.id.dynamic_notify_gender_icon, true)
                        holder.setImageDrawable(R.id.dynamic_notify_gender_icon, ResourceUtil.getDrawable(R.drawable.ic_male_f))
                    }
                    1 -> {
                        holder.setVisible(R.id.dynamic_notify_gender_icon, true)
                        holder.setImageDrawable(R.id.dynamic_notify_gender_icon, ResourceUtil.getDrawable(R.drawable.ic_female_f))
                    }
                    else -> holder.setVisible(R.id.dynamic_notify_gender_icon, false)
                }
            }

            // Types 1 and 3 show the like marker and hide the text; types 2 and 4 show the message
            // content instead.
            if (item.type == 1 || item.type == 3) {
                holder.setVisible(R.id.dynamic_notify_comment_like, true)
                holder.setVisible(R.id.dynamic_notify_comment_content, false)
            } else if (item.type == 2 || item.type == 4) {
                holder.setVisible(R.id.dynamic_notify_comment_like, false)
                holder.setVisible(R.id.dynamic_notify_comment_content, true)
                holder.setText(R.id.dynamic_notify_comment_content, item.content)
            }

            holder.setText(R.id.dynamic_notify_comment_ctime, TimeFormatter.format(item.ctime))
            // Clearing the cover first keeps a recycled row from showing the previous item's cover
            // when this item has no show info.
            holder.setImageDrawable(R.id.dynamic_notify_cover, null)

            item.simpleDynamicShowInfo?.let {
                GlideUtils.load(holder.getView(R.id.dynamic_notify_cover), ImageUrlUtil.buildUrl(it.coverUrl, (coverSize), (coverSize)), coverSize, coverSize)
            }
        }
    }
}
