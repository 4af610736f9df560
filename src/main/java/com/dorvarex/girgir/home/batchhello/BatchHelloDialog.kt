/*
 * Shows a grid of users from IUserService's one-key accost list and greets the ones left selected.
 * onViewCreated sets up the grid, its tap-to-toggle and the buttons, then requests the list. The
 * answer is kept in users and shown as RecommendUserItems, which all start selected. send maps the
 * selected uids back to the kept records and hands them to oneKeyAccostReq. Subclasses change only
 * the title and the dialog name.
 */
package com.dorvarex.girgir.home.batchhello

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.profile.api.IUserService
import com.girgir.proto.nano.FindYouUserPromote
import com.jxinsurance.tcqianshou.R
import log.LogUtil

/**
 * Says hello to several recommended users at once: the users of the one-key accost list, all
 * selected, and a button that greets the selected ones.
 */
open class BatchHelloDialog : BaseDialog() {

    /** The users of a batch hello, each with its selection mark. */
    class RecommendUserAdapter(layoutResId: Int, private val itemSize: Int, private val isShowDefaultImage: Boolean = false) :
        BaseQuickAdapter<RecommendUserItem, BaseViewHolder>(layoutResId) {

        /**
         * Computed again on each read from the adapter's current data, in list order. With nothing
         * selected it is empty.
         */
        val selectedUids: List<Long> get() = data.filter { it.selected }.map { it.uid }

        override fun convert(helper: BaseViewHolder, item: RecommendUserItem) {
            val avatar = helper.getView<ImageView>(R.id.batch_hello_avatar)
            // Only a positive itemSize resizes the avatar to a square of that many pixels. With 0,
            // as this dialog passes, the avatar keeps the layout's size.
            if (itemSize > 0) avatar.layoutParams = avatar.layoutParams.also { it.width = itemSize; it.height = itemSize }
            val url = item.info.userInfo?.avatarUrl
            // Glide loads whenever there is a url or default images are off. With
            // isShowDefaultImage false, as here, even a null or empty url goes through Glide with
            // the placeholder set.
            if (!url.isNullOrEmpty() || !isShowDefaultImage) {
                Glide.with(avatar).load(url).placeholder(R.drawable.ic_no_find_people).into(avatar)
            } else {
                avatar.setImageResource(R.drawable.ic_no_find_people)
            }
            helper.setText(R.id.batch_hello_name, item.info.userInfo?.nickName.orEmpty())
            helper.getView<View>(R.id.batch_hello_check).isSelected = item.selected
        }
    }

    protected open val titleRes: Int = R.string.home_batch_hello_title

    /**
     * Item size 0 and no default image: avatars keep the layout's size and always load through
     * Glide.
     */
    private val adapter = RecommendUserAdapter(R.layout.home_batch_hello_item_layout, 0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.home_dialog_batch_hello, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.batch_hello_list).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@BatchHelloDialog.adapter
        }
        // A tap flips only that item's mark and redraws its row. getOrNull ignores a position
        // outside the data.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.getOrNull(position)?.let { it.selected = !it.selected }
            adapter.notifyItemChanged(position)
        }
        view.findViewById<TextView>(R.id.batch_hello_title).setText(titleRes)
        view.findViewById<TextView>(R.id.batch_hello_send).setOnClickListener { send() }
        view.findViewById<View>(R.id.batch_hello_close).setOnClickListener { dismissAllowingStateLoss() }
        // Without an IUserService nothing is requested. A failed load is only logged, which leaves
        // the grid empty.
        AxisServices.getService(IUserService::class.java)?.oneKeyAccostListReq(object : IDataCallback<List<FindYouUserPromote.StrikeUpUserV1>> {
            override fun onDataLoaded(data: List<FindYouUserPromote.StrikeUpUserV1>) {
                // Kept so send can pass the full StrikeUpUserV1 records, not just the shown info,
                // to oneKeyAccostReq.
                users = data
                adapter.setNewData(users.map { RecommendUserItem(toRecommend(it)) })
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                LogUtil.info("BatchHelloDialog", "accost list failed $code $msg")
            }
        })
    }

    private var users: List<FindYouUserPromote.StrikeUpUserV1> = emptyList()

    /**
     * Copies uid, nickname and avatar into a RecommendUserInfo. The uid is set both on it and on
     * its userInfo, so RecommendUserItem.uid equals the source uid either way.
     */
    private fun toRecommend(user: FindYouUserPromote.StrikeUpUserV1) =
        com.girgir.proto.nano.GirgirUser.RecommendUserInfo().also {
            it.uid = user.uid
            it.userInfo = com.girgir.proto.nano.GirgirUser.UserInfo().also { info ->
                info.uid = user.uid
                info.nickName = user.nickName
                info.avatarUrl = user.avatarUrl
            }
        }

    private fun send() {
        // A set makes each lookup constant time. For example, 9 users with 2 unchecked give 7
        // chosen.
        val selected = adapter.selectedUids.toSet()
        val chosen = users.filter { it.uid in selected }
        // With nothing selected, the dialog closes without sending a request.
        if (chosen.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        // The dialog closes right after this call without waiting for an answer, and the result is
        // only logged.
        AxisServices.getService(IUserService::class.java)?.oneKeyAccostReq(context, chosen, object : IDataCallback<Boolean> {
            override fun onDataLoaded(data: Boolean) {
                LogUtil.info("BatchHelloDialog", "hello sent to ${chosen.size}: $data")
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                LogUtil.info("BatchHelloDialog", "hello failed $code $msg")
            }
        })
        dismissAllowingStateLoss()
    }

    override fun getDialogName(): String = "BatchHelloDialog"
}
