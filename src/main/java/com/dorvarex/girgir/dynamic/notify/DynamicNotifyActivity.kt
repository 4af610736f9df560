/*
 * Shows the signed-in user's list of notifications about their dynamics and opens details or
 * profiles from it. onCreate builds the list and its empty view, subscribes to the view model's
 * LiveData, then asks the view model to fetch. Each emitted list is appended to
 * DynamicNotifyAdapter, while a null or empty emission switches the empty view from loading to an
 * empty message. Tapping a row opens the dynamic's detail page through IDynamicService, and
 * tapping the avatar opens the sender's profile through IUserService.
 */
package com.dorvarex.girgir.dynamic.notify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.axis.ServiceHub
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.dynamic.api.IDynamicService
import com.dorvarex.girgir.dynamic.bean.DynamicDetailSource
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.framework.util.TimeUtils
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.clicks
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.profile.api.IUserService
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import kotlin.LazyThreadSafetyMode

/**
 * 我的动态通知
 */

class DynamicNotifyActivity : BaseActivity() {

    companion object {
        const val TAG = "DynamicNotifyActivity"

        /**
         * Both sizes are 50dp; headerHeightPx is the avatar load size and itemSpacingPx is used as
         * both width and height of the cover image.
         */
        val  headerHeightPx = ScreenUtil.dip2px(50)
        val  itemSpacingPx = ScreenUtil.dip2px(50)
        fun start(context: Context) {
            context.startActivity(Intent(context, DynamicNotifyActivity::class.java))
        }
    }

    private var adapter: DynamicNotifyAdapter? = null

    /**
     * Obtained through ViewModelProvider with this activity as owner, so the fetched list lives in
     * the activity-scoped view model.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this).get(DynamicNotifyViewModel::class.java)
    }

    /**
     * Built on first access from initViews; the lazy lock is skipped because the view is only used
     * from activity callbacks.
     */
    private val mEmptyView by lazy(LazyThreadSafetyMode.NONE) {
        createEmptyView()
    }

    /**
     * initViews must run before observeNotifies so the adapter exists when data arrives, and
     * observation starts before the fetch so its first result is delivered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dynamic_dynamic_notify_layout)
        initViews()
        observeNotifies()
        mViewModel.fetchDynamicNotifies()
    }

    fun showEmptyState() {
        // Replaces the loading indicator set in createEmptyView with a text and icon and no retry
        // button.
        mEmptyView.showEmptyWithoutBtn(getString(R.string.no_dynamic_notifies),"", R.drawable.ico_list_empty)
    }
    private fun initViews() {
        val backView = findViewById<ImageView>(R.id.dynamic_notify_top_back)
        backView.clicks {
            finish()
        }

        val listView = findViewById<RecyclerView>(R.id.dynamic_notify_list)
        listView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = DynamicNotifyAdapter(R.layout.dynamic_dynamic_notify_item_layout)

        adapter?.apply {
            setEmptyView(mEmptyView)
            // Rows without an item or without a dynamicId do nothing; otherwise the detail is
            // opened with NOTIFY_PAGE as its source.
            setOnItemClickListener { _, _, position ->
                val msg = this@DynamicNotifyActivity.adapter?.getItem(position) ?: return@setOnItemClickListener
                val dynamicId = msg.simpleDynamicShowInfo?.dynamicId ?: return@setOnItemClickListener
                ServiceHub.getService(IDynamicService::class.java)?.openDetail(this@DynamicNotifyActivity, dynamicId,
                    source = DynamicDetailSource.NOTIFY_PAGE)
            }

            // Only the avatar is handled here, and it reaches this listener because convert
            // registers it with addOnClickListener.
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.dynamic_notify_avatar_item -> {
                        openUserProfile(this@DynamicNotifyActivity.adapter?.getItem(position))
                    }
                }
            }
        }
        listView.adapter = adapter
    }

    /**
     * Starts in the loading state, so an empty list shows a spinner until the first result
     * arrives.
     */
    private fun createEmptyView() = EmptyListRetryContent(this, null, 0).apply {
        showLoading()
    }

    private fun openUserProfile(item: SpfAsyncdynamic.NotifyMsg?) {
        if (item == null) {
            return
        }
        // Returns without navigation when the item has no userInfo or no uid.
        val uid = item.userInfo?.uid ?: return
        ServiceHub.getService(IUserService::class.java)?.toProfile(uid, from = "13",
            chatFrom = ChatFrom.DYNAMIC.value.toString(), fromCtx = this)
    }

    class DynamicNotifyAdapter(layoutResId: Int)
        : BaseQuickAdapter<SpfAsyncdynamic.NotifyMsg, BaseViewHolder>(layoutResId) {
        /**
         * User fields are bound only when userInfo is present; gender 0 shows the female icon, 1
         * the male icon, and any other value hides the icon.
         */
        override fun convert(helper: BaseViewHolder, item: SpfAsyncdynamic.NotifyMsg) {
            item.userInfo?.also { userInfo ->
                GlideUtilsKt.loadHeadImage(helper.getView(R.id.dynamic_notify_avatar_item), userInfo.avatarUrl, headerHeightPx)
                helper.setText(R.id.dynamic_notify_username, userInfo.nickName)

                val genderView = R.id.dynamic_notify_gender_icon
                when(userInfo.gender){
                    0 -> {
                        helper.setVisible(genderView,true)
                        helper.setImageDrawable(genderView,AppContextHolder.getDrawable(R.drawable.dynamic_ic_dynamic_notify_female))
                    }
                    1 -> {
                        helper.setVisible(genderView,true)
                        helper.setImageDrawable(genderView,AppContextHolder.getDrawable(R.drawable.dynamic_ic_dynamic_notify_male))
                    }
                    else ->{
                        helper.setVisible(genderView,false)
                    }
                }
            }

            // Types 2 and 4 show the item's content text and hide the like mark; types 1 and 3
            // show the like mark and hide the text; other types leave both views as they are.
            when(item.type) {
                2, 4 -> {
                    helper.setVisible(R.id.dynamic_notify_comment_like, false)
                    helper.setVisible(R.id.dynamic_notify_comment_content, true).setText(R.id.dynamic_notify_comment_content, item.content)
                }
                1, 3 -> {
                    helper.setVisible(R.id.dynamic_notify_comment_like, true)
                    helper.setVisible(R.id.dynamic_notify_comment_content, false)
                }
            }

            helper.setText(R.id.dynamic_notify_comment_ctime, TimeUtils.formatRelativeTime(item.ctime))
            helper.addOnClickListener(R.id.dynamic_notify_avatar_item)

            // The cover is requested as a 50dp by 50dp image when the item carries
            // simpleDynamicShowInfo.
            item.simpleDynamicShowInfo?.also { dynamicShowInfo ->
                GlideUtilsKt.loadImage(helper.getView(R.id.dynamic_notify_cover), dynamicShowInfo.coverUrl, itemSpacingPx, itemSpacingPx)
            }
        }
    }


    private fun observeNotifies() {
        // addData appends, so each non-empty emission is added after the rows already shown rather
        // than replacing them.
        mViewModel.observeNotifies(this, Observer {
            if (it == null || it.isEmpty()) {
                showEmptyState()
            } else {
                adapter?.addData(it)
            }
        })
    }

}
