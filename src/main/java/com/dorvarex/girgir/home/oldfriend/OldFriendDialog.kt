/*
 * Bottom-to-top dialog that lists old friends from the activity-scoped MainViewModel's
 * oldFriendLiveData in a three-column grid, with one action button whose behaviour depends on the
 * current user's gender. onCreate gets the shared MainViewModel and a dialog-scoped
 * OldFriendViewModel. onViewCreated reads the notice once, then wires the close and action buttons
 * and fills the grid. With gender 1 the button sends hello to the selected users through
 * OldFriendViewModel; with gender 0 it opens the IM intimate tab. Every close and button click,
 * every send result and each page view are reported to IHiido.
 */
package com.dorvarex.girgir.home.oldfriend

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.MainViewModel
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.batchhello.BatchHelloDialog
import com.dorvarex.girgir.home.batchhello.RecommendUserItem
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.yy.hiidostatis.defs.obj.Property

import kotlin.LazyThreadSafetyMode

import axis.ServiceHub
import log.LogUtil
import auth.IdGenerator
import switches.FeatureSwitch

import tv.athena.core.sly.Sly

class OldFriendDialog : BaseDialog(), IDialog {

    companion object {
        private val TAG = "OldFriendDialog"
    }

    /**
     * Serves as both the manager-facing dialog tag and the log tag.
     */
    private var logTag: String = TAG

    override fun getDialogTag(): String {
        return logTag
    }

    private lateinit var oldFriendViewModel: OldFriendViewModel

    private var mainViewModel: MainViewModel? = null

    /**
     * Set by the dialog manager and run after the base dismissal, whatever caused it.
     */
    private var dismissListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainViewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java)
        oldFriendViewModel = ViewModelProviders.of(this).get(OldFriendViewModel::class.java)

        // setStyle only takes effect if it is called before the dialog is built, which is why it
        // runs here rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Common_Dialog_Fullscreen_BottomToTop)
        // Paired with the unsubscribe in onDestroyView.
        Sly.subscribe(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        LogUtil.info(logTag, "onCreateView");
        return inflater.inflate(R.layout.home_old_friend_dialog_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Sly.unsubscribe(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun canReplace(): Boolean {
        return false
    }

    override fun showByManager(fragment: Fragment) {
    }

    /**
     * Always reports true. The activity parameter is non-null, so showWithContext always reaches
     * show here.
     */
    override fun showByManager(act: FragmentActivity): Boolean {
        showWithContext(act)
        return true
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart because the dialog window exists by then; it makes the dialog full width
        // with height following its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads a single snapshot; later changes to the live data do not refresh the dialog. If it
        // is null, no button is wired and no list is built, but the page view below is still sent.
        val old = mainViewModel?.oldFriendLiveData?.value

        if (old != null) {
            requireView().apply {
                val dialogClose = findViewById<ImageView>(R.id.dialog_close)
                ClickUtils.setOnClick(dialogClose) {
                    reportOneKeyStats(old, 2)
                    dismissAllowingStateLoss()
                }

                val userInfo = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()
                // Any gender other than 1 or 0, including a missing user, leaves the button with
                // its layout text and no handler.
                when (userInfo?.gender) {
                    1 -> {
                        val oldFriendOneKeySend = findViewById<TextView>(R.id.old_friend_operation_btn)
                        oldFriendOneKeySend.setText(if (old.free) {
                            R.string.free_one_key_send_hello
                        } else {
                            R.string.one_key_send_hello
                        })
                        oldFriendOneKeySend?.let { view ->
                            ClickUtils.setOnClick(view) {
                                reportOneKeyStats(old, 1)
                                // recommendAdapter is set by initRecommendUsers further down in
                                // the same block, before any click can happen.
                                sendHelloToUsers(recommendAdapter!!.selectedUids)
                            }
                        }
                    }
                    0 -> {
                        val oldFriendOneKeySend = findViewById<TextView>(R.id.old_friend_operation_btn)
                        // Gender 0 gets a navigation button instead of sending hello: it opens the
                        // IM intimate tab and then closes the dialog.
                        oldFriendOneKeySend.text = AppContextHolder.getString(R.string.im_photo_text_msg_detail_btn)
                        ClickUtils.setOnSingleClick(oldFriendOneKeySend) {
                            reportOneKeyStats(old, 1)
                            ServiceHub.getService(IHomeService::class.java)?.let {
                                // 打开互动模块的亲密联信tab
                                it.toHome(
                                        requireActivity(),
                                        mainTab = FragmentTab.IM.value,
                                        subTab = FragmentTab.IM_INTIMATE.value
                                )
                            }
                            dismissAllowingStateLoss()
                        }
                    }
                    else -> {

                    }
                }
                // Builds the grid for every gender branch, including the one with no button
                // handler.
                initRecommendUsers(old)
            }
        }

        val hiidoService = ServiceHub.getService(IHiido::class.java)
        hiidoService?.sendEvent("20112","0001") // 秒聊老友弹窗PV
    }

    private fun initRecommendUsers(resp: GirgirNotice.OldFriendLoginNoticeResp) {
        // One switch controls both default images on items and whether tapping an item toggles its
        // selection; with it off, selection cannot be changed from this dialog.
        val isRandomShow = FeatureSwitch.isOldFriendSelectUserEnabled()
        // Items are built from the same layout and adapter as the batch hello dialog, with a 95 dp
        // size.
        recommendAdapter = BatchHelloDialog.RecommendUserAdapter(R.layout.home_batch_hello_item_layout, ScreenUtils.dip2px(95), isShowDefaultImage = isRandomShow)
        if (FeatureSwitch.isOldFriendSelectUserEnabled()) {
            recommendAdapter?.setOnItemClickListener { adapter, view, position ->
                onRecommendItemClick(adapter, view, position)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.old_friend_list).apply {
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            this@apply.adapter = recommendAdapter

            val spacing = ScreenUtils.dip2px(11)
            // Each item gets an 11 dp gap above and to its right.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.top = spacing
                    outRect.right = spacing
                }
            })

            // The empty view shows loading, so an empty old friend list keeps showing a spinner.
            recommendAdapter?.setEmptyView(mEmptyView)

            val size = resp.oldFriendList.size
            // Height follows the row count of the three-column grid. Up to 3 friends fill one row
            // (107 dp), 4 to 6 fill two rows (230 dp), and 7 or more are capped at 258 dp, so 5
            // friends give 230 dp.
            if (size < 4) {
                ViewLayoutUtils.setHeight(this, ScreenUtils.dip2px(107).toFloat())
            } else if (size < 7) {
                ViewLayoutUtils.setHeight(this, ScreenUtils.dip2px(230).toFloat())
            } else {
                ViewLayoutUtils.setHeight(this, ScreenUtils.dip2px(258).toFloat())
            }
            recommendAdapter?.addData(RecommendUserItem.toItems(resp?.oldFriendList?.toList() ?: ArrayList()))
        }
    }

    /**
     * Null until initRecommendUsers runs. Selection state lives in its items.
     */
    private var recommendAdapter: BatchHelloDialog.RecommendUserAdapter? = null

    /**
     * Flips the tapped item's selected flag and redraws only that cell. Positions past the data,
     * such as the empty view, are ignored.
     */
    private fun onRecommendItemClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
        val data = recommendAdapter?.data ?: ArrayList()
        if (pos < data.size) {
            val userItem = data.get(pos)
            val isSelected = userItem.selected
            recommendAdapter?.data?.get(pos)?.selected = !isSelected
            recommendAdapter?.notifyItemChanged(pos)
        }
    }

    /**
     * Built on first use and then reused. NONE skips locking, so it must only be touched from one
     * thread.
     */
    private val mEmptyView by lazy(mode = LazyThreadSafetyMode.NONE) {
        createEmptyView()
    }

    /**
     * A null context is only logged, and the dialog is not shown.
     */
    fun showWithContext(context: Context?) {
        if (context == null) {
            LogUtil.info(TAG, "old friend show context is null.")
            return
        }
        show(context)
    }

    private fun reportOneKeyStats(resp: GirgirNotice.OldFriendLoginNoticeResp, type: Int) {
        // 统计选择用户列表数量
        val selectedStacks = recommendAdapter!!.selectedUids
        val userService = ServiceHub.getService(IUserService::class.java)
        val userInfo = userService?.getCurrentUserInfo()
        // Falls back to 2 when no current user is available.
        val gender = userInfo?.gender ?: 2

        val property = Property()
        // Each report gets a freshly generated id.
        property.putString("key1", IdGenerator.next().toString())
        property.putString("key2", selectedStacks.toString()) // 选中用户ID列表
        property.putString("key3", selectedStacks.size.toString()) // 选中用户数
        property.putString("key4", gender.toString()) // 当前用户性别
        property.putString("key5", type.toString()) // 关闭按钮 = 2  一键按钮 = 1
        property.putString("key6", if (resp.free) "1" else "2") // 免费/付费类型
        LogUtil.info(logTag, "Property is $property.")
        val hiidoService = ServiceHub.getService(IHiido::class.java)
        hiidoService?.sendEvent("20112","0002", property)
    }

    private fun createEmptyView(): EmptyListRetryContent {
        return EmptyListRetryContent(requireContext(), null, 0).apply {
            showLoading()
        }
    }

    /**
     * Matches the selected uids against the notice currently in the live data, so uids missing
     * from it are dropped. A missing sender or receiver tip becomes an empty string. The request
     * is made only if at least one uid matched; otherwise the same toast as for an empty selection
     * is shown.
     */
    private fun sendHelloToUsers(userIds: List<Long>?) {
        if (userIds.isNullOrEmpty()) {
            ToastUtils.showToastRes(R.string.old_friend_send_select_count_tips)
            return
        }

        // 获取uid
        val selectUsers = ArrayList<OldFriendViewModel.RandomSendHelloUser>()
        mainViewModel?.oldFriendLiveData?.value?.oldFriendList?.let {
            for (userId in userIds) {
                // A uid selected twice finds the same friend again and is added twice.
                val oldFriend = it.find { it.uid == userId }
                oldFriend?.let {
                    val senderText = it.senderTip ?: ""
                    val revertText = it.recverTip ?: ""
                    selectUsers.add(OldFriendViewModel.RandomSendHelloUser(userId, senderText, revertText))
                }
            }
        }

        LogUtil.info(logTag, "selectUsers size:${selectUsers.size}")

        if (selectUsers.isEmpty()) {
            ToastUtils.showToastRes(R.string.old_friend_send_select_count_tips)
        } else {
            // The loading dialog is dismissed in the callback after every result code, so the
            // callback must always be invoked.
            LoadingDialogUtil.show(activity)
            oldFriendViewModel.sendHelloToUsers(selectUsers, OldFriendViewModel.DEFAULT_TYPE) {
                // -2 opens the charge dialog with the say-hello pay source. 1 shows a success
                // toast and closes this dialog. Every other code leaves the dialog open without a
                // message.
                when (it) {
                    -2 -> {
                        LogUtil.info(logTag, "handleMaleOneKeySend failed, show charge.")
                        ServiceHub.getService(IPayUIService::class.java)?.let {
                            it.showChargeDialog(activity, paySource = IPaySource.SAYHELLO)
                        }
                    }
                    1 -> {
                        ToastUtils.showToastRes(R.string.old_friend_send_hello_suc)
                        dismissAllowingStateLoss()
                        LogUtil.info(logTag, "handleMaleOneKeySend success.")
                    }
                    else -> {

                    }
                }
                // The raw result code is reported for every outcome, including the ones the when
                // block ignores.
                ServiceHub.getService(IHiido::class.java)
                        ?.sendEvent("20112", "0012",it.toString()) // 一键打招呼按钮点击后打招呼结果
                LoadingDialogUtil.dismiss(activity)
            }
        }
    }
}
