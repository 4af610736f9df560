/*
 * Shows a dialog listing newbie withdraw tasks, with an optional bottom button, and routes every
 * tap to an in-app destination. A caller puts the task list, title, button text, button URL and
 * auto-show flag into the arguments Bundle under the companion's keys. onViewCreated reads those
 * into fields, builds the views from them, and then reports an exposure event. Task rows and the
 * bottom button both go through handleDeepLink, which sends an event and then picks a web page,
 * the task center or a URI handler before the dialog dismisses itself.
 */
package com.dorvarex.girgir.home.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import log.LogUtil
import app.url.UrlConfig
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.PersonTabConfig
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.framework.widget.setOnClickAction
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.webview.api.IWebViewService
import kotlinx.android.parcel.Parcelize
import net.fennerel.lib.ItemViewBinder
import net.fennerel.lib.ItemViewHolder
import net.fennerel.lib.MultipleViewTypeAdapter
import tv.athena.core.sly.Sly
import java.util.Locale

class NewbieWithdrawTaskDialog : BaseDialog() {

    /**
     * The keys below name the arguments Bundle entries that readArguments reads back.
     */
    companion object {
        val TAG = "NewbieWithdrawTaskDialog"

        // 任务列表
        val KEY_WITHDRAW_TASK = "key_withdraw_task"

        // 弹窗标题
        val KEY_WITHDRAW_TITLE = "key_withdraw_title"

        // 按钮名称
        val KEY_WITHDRAW_BTN_NAME = "key_withdraw_btn_name"

        // 按钮跳转链接
        val KEY_WITHDRAW_BTN_URL = "key_withdraw_btn_url"

        // 是否自动弹出
        val KEY_AUTO_SHOW = "key_auto_show"

        /**
         * 执行任务中心跳转
         */
        private fun jumpToTaskCenter() {
            // Returns null when the config is missing, so the safe calls below make the whole jump
            // a silent no-op in that case.
            val person = AppConfigV2.getValue<PersonTabConfig>(
                AppConfigKey.PERSON_TAB_CONFIG,
                PersonTabConfig::class.java
            )
            person?.taskCenterItem?.let {
                LogUtil.info(TAG, "task center item url = ${it.jumpUrl}")
                // Nothing opens when no live top activity exists, and nothing is logged for that
                // case either.
                AppManager.getNotDestroyedTopFragmentActivity()?.let { act ->
                    ServiceHub
                        .getService(IWebViewService::class.java)
                        ?.openWebView(act, it.jumpUrl)
                }
            }
        }

        /**
         * 处理跳转地址
         */
        private fun handleDeepLink(url: String, reportContent: String) {
            // The event is sent before the empty check, so a tap with no URL is still reported.
            ServiceHub
                .getService(IHiido::class.java)
                ?.sendEvent("516011", "0003", reportContent)

            if (TextUtils.isEmpty(url)) {
                LogUtil.info(TAG, "jumpDeepLink is empty, ignored")
                return
            }

            // Matching ignores case with Locale.ROOT, so "InviteUser" and "TASKCENTER" both select
            // the built-in routes.
            val lowerUrl = url.lowercase(Locale.ROOT)
            if (lowerUrl == "inviteuser") {
                // 邀请好友
                val act = AppManager.getNotDestroyedTopFragmentActivity()
                if (act != null) {
                    ServiceHub
                        .getService(IWebViewService::class.java)
                        ?.openWebView(act, UrlConfig.buildInviteFriendsUrl())
                }
            } else if (lowerUrl == "taskcenter") {
                // 任务中心
                jumpToTaskCenter()
            } else {
                // 其他走schema
                ServiceHub
                    .getService(IUriService::class.java)
                    ?.handlerUri(url)
            }
        }

        /**
         * dismissAction runs after handleDeepLink, so the dialog closes only once navigation has
         * started.
         */
        class TaskListItemBinder(val dismissAction: () -> Unit) : ItemViewBinder<TaskListInfo, ItemViewHolder<TaskListInfo>>() {
            override fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<TaskListInfo> {
                return ItemViewHolder(inflate(parent, R.layout.home_newbie_withdraw_task_list_layout))
            }

            override fun onBindViewHolder(holder: ItemViewHolder<TaskListInfo>, data: TaskListInfo, position: Int) {
                holder.run {
                    getView<TextView>(R.id.task_list_name).text = data.content
                    getView<TextView>(R.id.task_list_btn).run {
                        text = data.btnText
                        setOnClick {
                            // A null jumpDeepLink becomes "", which leads handleDeepLink to report
                            // the tap and then return without navigating.
                            handleDeepLink(data.jumpDeepLink ?: "", data.content)
                            dismissAction()
                        }
                    }
                }
            }

            /**
             * Uses exact class equality, so only TaskListInfo itself matches. A plain
             * NewbieWithdrawTaskBean matches neither binder.
             */
            override fun isForDataType(anyData: Any): Boolean {
                return TaskListInfo::class == anyData::class
            }
        }

        class TaskDividerItemBinder : ItemViewBinder<TaskDividerInfo, ItemViewHolder<TaskDividerInfo>>() {
            override fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<TaskDividerInfo> {
                return ItemViewHolder(inflate(parent, R.layout.home_newbie_withdraw_task_divider_layout))
            }

            override fun isForDataType(anyData: Any): Boolean {
                return TaskDividerInfo::class == anyData::class
            }

            override fun onBindViewHolder(holder: ItemViewHolder<TaskDividerInfo>, data: TaskDividerInfo, position: Int) {
                holder.run {
                    getView<TextView>(R.id.task_divider_content).text = data.dividerContent
                }
            }
        }

        /**
         * The open Parcelable base lets a single ArrayList carry both row kinds, and each element
         * is restored as its concrete subclass.
         */
        @Parcelize
        open class NewbieWithdrawTaskBean() : Parcelable

        @Parcelize
        data class TaskListInfo(val content: String, val btnText: String, val jumpDeepLink: String? = ""): NewbieWithdrawTaskBean()

        @Parcelize
        data class TaskDividerInfo(var dividerContent: String): NewbieWithdrawTaskBean()
    }

    private var rootView: View? = null

    // 是否自动展示
    private var autoShow = false
    // 任务列表
    private var taskList: MutableList<NewbieWithdrawTaskBean> = java.util.ArrayList()
    // 弹窗标题
    private var title: String = ""
    // 按钮跳转链接
    private var btnUrl: String = ""
    // 按钮名称
    private var btnName: String = ""

    private var adapter: MultipleViewTypeAdapter? = null

    override fun getDialogName(): String {
        return TAG
    }

    /**
     * Clears the window's default background so that only the inflated layout draws the dialog's
     * shape.
     */
    override fun onStart() {
        super.onStart()
        // 透明背景
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_newbie_withdraw_task_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view

        // Must run before initViews and reportExposure, because both read the fields that this
        // call fills.
        readArguments()
        initViews(view)

        Sly.subscribe(this)

        // 用户看到了的时候会执行埋点
        reportExposure()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 展示的时候额外上报一次埋点,自动弹出。
     */
    private fun reportExposure() {
        // getBoolean defaults to false, so a Bundle without KEY_AUTO_SHOW reports "0".
        val showActionValue = if (autoShow) "1" else "0"
        // Dividers count toward the size. For example, two tasks and one divider give 3 rows and
        // report "1", while two rows report "0".
        val scrollValue = if (taskList.size > 2) "1" else "0"
        ServiceHub
            .getService(IHiido::class.java)
            ?.sendEvent("516011", "0002", showActionValue, scrollValue)
    }

    /**
     * When arguments is null, every field keeps its initial value: an empty list, empty strings
     * and false.
     */
    private fun readArguments() {
        val bundle = arguments

        bundle?.run {
            // 任务列表
            getParcelableArrayList<NewbieWithdrawTaskBean>(KEY_WITHDRAW_TASK)?.let {
                // Rows are appended, not substituted, so the list keeps the order the caller
                // supplied.
                taskList.addAll(it)
            }
            LogUtil.info(TAG, "withdraw task size ${taskList.size}.")

            // 弹窗标题
            title = getString(KEY_WITHDRAW_TITLE, "")
            // 按钮跳转链接
            btnUrl = getString(KEY_WITHDRAW_BTN_URL, "")
            // 按钮名称
            btnName = getString(KEY_WITHDRAW_BTN_NAME, "")
            // 是否自动弹出
            autoShow = getBoolean(KEY_AUTO_SHOW)
        }
    }

    private fun initViews(view: View) {
        // 标题
        if (title.isNotEmpty()) {
             // With an empty title the layout's own title text stays in place.
             view.findViewById<AppCompatTextView>(R.id.dialog_title).apply {
                 // Removes the two-character sequence of a backslash followed by n, not a newline.
                 // For example, "Earn\nCash" typed literally becomes "EarnCash".
                 text = title.replace("\\n", "")
             }
        }

        // An empty button name hides the bottom button, so btnUrl is then never used.
        if (btnName.isEmpty()) {
            view.findViewById<AppCompatTextView>(R.id.dialog_tail_text).hide()
        } else {
            view.findViewById<AppCompatTextView>(R.id.dialog_tail_text).apply {
                show()
                text = btnName
                setOnClickAction {
                    // btnName doubles as the reported content, in the same way a task row reports
                    // its own content.
                    handleDeepLink(btnUrl, btnName)
                    dismissAllowingStateLoss()
                }
            }
        }

        // 关闭按钮
        view.findViewById<AppCompatImageView>(R.id.newbie_withdraw_dialog_close).setOnClick {
            dismissAllowingStateLoss()
        }

        val taskListView = view.findViewById<RecyclerView>(R.id.withdraw_task_list)
        // Binding the adapter to this fragment ties it to the dialog's lifecycle, and each binder
        // claims rows through isForDataType.
        adapter = MultipleViewTypeAdapter.AdapterBuilder()
            .withFragment(this)
            .addBinder(TaskListItemBinder {
                dismissAllowingStateLoss()
            })
            .addBinder(TaskDividerItemBinder())
            .build()
        taskListView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        taskListView.adapter = adapter
        // Items are added after the layout manager and adapter are attached, so the rows are laid
        // out in a vertical list.
        adapter?.addItems(taskList)
    }
}
