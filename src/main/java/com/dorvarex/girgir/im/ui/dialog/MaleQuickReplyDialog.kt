/*
 * Lets a male user send one gift to each user in a list with a single tap. setGiftData supplies
 * the users, gift id and icon before showing. onViewCreated builds a three-column grid of avatars
 * and nicknames and wires the close and operate buttons. The operate button checks the network,
 * then requests a gift for each user with a callback that posts a gift chat message on success. It
 * records the give count and dismisses without waiting for any result. Through IDialog a manager
 * can show it and register a dismiss listener.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import axis.Axis
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.RoundCornerImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import gift.GiftSendResult
import kotlinx.android.synthetic.main.dialog_male_quick_reply.*
import tv.athena.util.NetworkUtils

class MaleQuickReplyDialog : BaseDialog(), IDialog {

    private val tag = "MaleQuickReplyDialog"

    var adapter: UserAdapter? = null
        private set

    /**
     * Shared by the grid and the send loop. If it is null, the grid is empty and the operate
     * button sends nothing.
     */
    private var users: List<User>? = null

    var giftId: Int = 0
        private set

    var giftIcon = ""
        private set

    /**
     * Called from onDismiss, so it fires on every way of closing: close button, operate button,
     * outside touch or back.
     */
    private var dismissListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Common_Dialog_Fullscreen)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_male_quick_reply, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = UserAdapter(context)
        rv_user.layoutManager = GridLayoutManager(requireContext(), 3)
        (rv_user.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_user.adapter = adapter
        // The list is passed to the adapter only here, so setGiftData must come before the view is
        // created.
        adapter?.setData(users)

        iv_close.setOnClickListener {
            dismiss()
        }
        tv_operate.setOnClickListener {

            // Checked before the loop, so an offline tap sends nothing and leaves the dialog open.
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                ToastUtils.showToastRes(R.string.call_netwok_anormal)
                return@setOnClickListener
            }

            // Sends one gift to every listed user and posts a gift message on success
            users?.forEach { user ->
                val giftResult = object : IDataCallback<GiftSendResult> {
                    // Each callback captures its own user, so every tracking event reports that
                    // receiver's uid, with "1" on failure and "0" on success.
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        Axis.getService(IHiido::class.java)?.sendEvent("20112", "0009", user.uid.toString(), "1")
                    }

                    override fun onDataLoaded(result: GiftSendResult) {
                        // A gift message is posted only after the send succeeds. It goes to the
                        // receiver's uid, with the gift's icon and id and an award count of 1.
                        val msg = Msg(user.uid).apply {
                            giftInfo = IMGiftInfo().apply {
                                icon = giftIcon
                                propsId = giftId
                                isAutoAward = false
                                awardNum = 1
                            }
                        }
                        IMDataRepository.sendMsg(msg)
                        Axis.getService(IHiido::class.java)?.sendEvent("20112", "0009", user.uid.toString(), "0")
                    }
                }
                Axis.getService(IGiftUIService::class.java)?.run {
                    // Each user gets a separate request, so one failure does not stop the others.
                    // Results can arrive after the dialog has been dismissed.
                    sendGiftById(requireContext(), user.covertToUserInfo(), giftId, 2015, 1, giftResult, null, IPaySource.ONE_KEY_SEND_GIFT)
                }
            }
            // Runs right after the requests are issued and before any result comes back, so the
            // count and the dismissal happen whatever the outcome.
            ChatRepository.maleQuickReplyGivegiftCount()
            dismiss()
        }
        // Sent each time the view is created, whether or not anything is sent.
        Axis.getService(IHiido::class.java)?.sendEvent("20112", "0010")
    }

    override fun showByManager(act: FragmentActivity): Boolean {
        // Reports success as soon as show is called.
        show(act)
        return true
    }

    override fun showByManager(fragment: Fragment) {
        show(fragment)
    }

    override fun canReplace(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns this for chaining and must be called before the dialog is shown. Changing the data
     * afterwards does not refresh the grid, but it does change what the operate button sends.
     */
    fun setGiftData(data: List<User>, giftId: Int, giftIcon: String): MaleQuickReplyDialog {
        this.users = data
        this.giftId = giftId
        this.giftIcon = giftIcon
        return this
    }

    override fun getLogTag(): String {
        return tag
    }

    override fun setDismissListener(listener: () -> Unit) {
        this.dismissListener = listener
    }

    inner class UserAdapter(context: Context?) : BaseRecycleAdapter<User>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.im_male_quick_reply_item, parent, false)
            return ViewHolder(view)
        }

        open inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

            val avatarView: RoundCornerImageView = itemView.findViewById<View>(R.id.riv_avatar) as RoundCornerImageView
            val nicknameView: TextView = itemView.findViewById<View>(R.id.tv_nickname) as TextView

            override fun initializeData(position: Int) {
                val item = items[position]
                // A null entry leaves the holder's previous nickname and avatar in place.
                item ?: return
                nicknameView.text = item.nickname
                // The avatar is requested at 88dp, converted to pixels.
                GlideUtilsKt.loadHeadImage(avatarView, item.avatarUrl, BooleanUtils.dpToPx(88))
            }
        }
    }
}
