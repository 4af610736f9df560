/*
 * Binds the room managers list, which has three row kinds: top manager rows, a title row showing a
 * count, and regular member rows, each tied to a layout in init and filled in convert. Tapping a
 * row's operate button opens a confirm dialog. On confirm, a coroutine in the view's scope calls
 * setMgrHandler or removeMgrHandler with the row's uid and toasts the outcome. Both handlers are
 * fields that the adapter's owner assigns; their defaults return null. Until they are replaced,
 * setting takes the failure branch and removal shows no toast.
 */
package com.duowan.voice.room.more.settings

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.glide.GlideHelper
import com.dorvarex.girgir.framework.kt.defaultIfEmpty
import com.dorvarex.girgir.framework.kt.findActivityOrNull
import com.dorvarex.girgir.framework.kt.findViewScope
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import kotlinx.coroutines.launch

class RoomManagersAdapter: BaseMultiItemQuickAdapter<ManagersItem, BaseViewHolder>(null) {

    /**
     * Suspend hook for promoting a user: a non-null result whose first is 0 counts as success; any
     * other result, or null, goes to the failure toast with second as the message.
     */
    var setMgrHandler: (suspend (uid: Long) -> Pair<Int, String?>?) = { null }

    /**
     * Suspend hook for removing a manager: only a true result shows the success toast, and false
     * or null shows nothing.
     */
    var removeMgrHandler: (suspend (uid: Long) -> Boolean?) = { null }

    /**
     * Every type constant that convert handles needs a layout registered here.
     */
    init {
        addItemType(TOP_MGR_TYPE, R.layout.managers_item_mgr)
        addItemType(REGULAR_TITLE_TYPE, R.layout.managers_item_count)
        addItemType(REGULAR_MGR_TYPE, R.layout.managers_item_members)
    }

    /**
     * A null item binds nothing; inside apply, info and itemType belong to the item.
     */
    override fun convert(holder: BaseViewHolder, item: ManagersItem?) {
        item?.apply {
            when (itemType) {
                TOP_MGR_TYPE -> {
                    val info = info
                    // Rows whose info is not a ManagerInfo are left unbound.
                    if (info is ManagerInfo) {
                        // The role list names no owner (role 255): the room's owner info does.
                        val owner = ZeusRoom.getRoomInfo()?.owUser?.takeIf { info.roleIds.contains(255) }
                        // An empty logo falls back to the owner's logo, which is non-null only on
                        // the owner row; for other rows an empty url loads null.
                        GlideHelper.requestManagerFor(holder.itemView)
                            .load(info.logoUrl.ifEmpty { owner?.logoUrl })
                            .into(holder.getView<ImageView>(R.id.imv_mgr_portrait))

                        // The nickname falls back the same way; a non-owner row with an empty name
                        // shows empty text through orEmpty.
                        holder.getView<View>(R.id.imv_mgr_nickname).let { it as? TextView }?.run {
                            text = info.nickName.ifEmpty { owner?.nickName.orEmpty() }
                        }

                        // The label is cast with as?, so if this view is not a TextView the label
                        // styling is skipped.
                        val tvMgrLabel = holder.getView<View>(R.id.imv_mgr_label) as? TextView
                        val tvMgrHandler = holder.getView<TextView>(R.id.imv_mgr_operate)
                        // 255 is the room owner's role id
                        if (info.roleIds.contains(255)) {
                            tvMgrLabel?.run {
                                text = "房主"
                                background =
                                    ContextCompat.getDrawable(mContext, R.drawable.round_corner_label_ff5111)
                            }
                            // Hiding the button on the owner row means only non-owner top rows can
                            // be removed through it.
                            tvMgrHandler.visibility = View.GONE
                        } else {
                            tvMgrLabel?.run {
                                text = "管理"
                                background =
                                    ContextCompat.getDrawable(mContext, R.drawable.round_corner_label_ff7333)
                            }
                            // Set explicitly because a recycled holder may still be GONE from an
                            // earlier owner row.
                            tvMgrHandler.visibility = View.VISIBLE
                        }

                        // The listener is replaced on every bind, so it always captures the info
                        // of the row that is currently bound.
                        tvMgrHandler.setOnClickListener { view ->
                            onRemoveMgrClick(this@RoomManagersAdapter, info, view)
                        }
                    }
                }

                REGULAR_TITLE_TYPE -> {
                    // The title row's info is the count; for example, info 5 shows 5, and any
                    // non-Int info shows 0.
                    val count = info.let {
                        if (it is Int) {
                            it
                        } else {
                            0
                        }
                    }

                    holder.getView<View>(R.id.room_tv_title).let { it as? TextView }?.run {
                        text = String.format(mContext!!.getString(R.string.managers_count), count)
                    }
                }

                else -> {
                    val info = info
                    if (info is ManagerInfo) {
                        // Regular rows get no owner fallback and no label: the logo and name are
                        // shown as given.
                        GlideHelper.requestManagerFor(holder.itemView)
                            .load(info.logoUrl)
                            .into(holder.getView<ImageView>(R.id.imv_mgr_portrait))

                        holder.getView<View>(R.id.imv_mgr_nickname).let { it as? TextView }?.run {
                            text = info.nickName
                        }

                        // On regular rows the operate button promotes the user rather than
                        // removing them.
                        holder.getView<TextView>(R.id.imv_mgr_operate).run {
                            setOnClickListener { view ->
                                onSetupMgrClick(this@RoomManagersAdapter, info, view)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and shows a dialog with cancel and confirm buttons; onConfirm runs from the confirm
     * listener.
     */
    fun showConfirmDialog(activity: Activity, content: String, title: String, onConfirm: ()->Unit) {
        CommonDialog.Builder()
            .content(content)
            .cancel(AppContextHolder.getString(R.string.cancel))
            .confirmText(AppContextHolder.getString(R.string.confirm))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener{
                override fun onConfirm() {
                    onConfirm.invoke()
                }

            })
            .build()
            .show(activity)
    }

    companion object {
        /**
         * Any item type other than 0 or 1 falls into the regular member branch in convert.
         */
        private const val TOP_MGR_TYPE = 0
        private const val REGULAR_TITLE_TYPE = 1
        private const val REGULAR_MGR_TYPE = 2

        private fun onSetupMgrClick(adapter: RoomManagersAdapter, info: ManagerInfo, view: View) {
            // If no activity can be found from the view, no dialog appears.
            view.findActivityOrNull()?.run {
                val message = String.format(
                    AppContextHolder.getString(R.string.room_manager_setup_mgr),
                    info.nickName
                )
                adapter.showConfirmDialog(this, message, info.nickName) {
                    // Without a view scope, confirming does nothing; the handler call runs in the
                    // view's coroutine scope.
                    view.findViewScope()?.launch {
                        adapter.setMgrHandler(info.uid).run {
                            // For example, Pair(0, null) toasts success, while Pair(3, "busy")
                            // takes the failure branch with "busy" as its message.
                            if (this != null && first == 0) {
                                ToastUtils.showShortToast(
                                    AppContextHolder.getString(R.string.room_manager_setup_suc)
                                )
                            } else {
                                // Falls back to the formatted failure text when the server message is empty
                                ToastUtils.showShortToast(
                                    this?.second?.let {
                                        it.defaultIfEmpty(
                                            String.format(
                                                AppContextHolder.getString(R.string.room_manager_setup_failed),
                                                it
                                            )
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * Follows the same dialog-then-coroutine flow as onSetupMgrClick, but reports only
         * success.
         */
        private fun onRemoveMgrClick(adapter: RoomManagersAdapter, info: ManagerInfo, view: View) {
            view.findActivityOrNull()?.run {
                val message = String.format(
                    AppContextHolder.getString(R.string.room_manager_remove_mgr),
                    info.nickName
                )
                adapter.showConfirmDialog(this, message, info.nickName) {
                    view.findViewScope()?.launch {
                        // Comparing with true treats a null result the same as false.
                        if (adapter.removeMgrHandler.invoke(info.uid) == true) {
                            ToastUtils.showShortToast(
                                AppContextHolder.getString(R.string.room_manager_remove_mgr_suc)
                            )
                        }
                    }
                }
            }
        }
    }
}
