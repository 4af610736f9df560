/*
 * Shows a full-screen dialog built from one recommended room, which the caller supplies through
 * setRecommendRoom before the dialog is shown. When the view is created, the room fills the title,
 * content and cover views, and a click listener goes on the operate button. Tapping that button
 * sets operated, opens the room through IBlinddate using its sid, reports an analytics event and
 * dismisses. onDismiss reports a different event only when operated is still false, then runs the
 * optional dismiss listener. The dialog manager reaches the dialog through the IDialog overrides.
 */
package com.dorvarex.girgir.home.page.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.girgir.proto.nano.FindYouMission
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.RoundCornerImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxinsurance.tcqianshou.R
import app.axis.AxisCenter

class DiversionDialog : BaseDialog(), IDialog {
    /**
     * Stays null until setRecommendRoom is called; if it is still null when the view is created,
     * the views keep their layout defaults and the operate button gets no listener.
     */
    private var recommendRoom: FindYouMission.NewUserRecommendRoom? = null
    private var dismissListener: (() -> Unit)? = null
    private var tagName: String = "DiversionDialog"
    override fun getTagName(): String {
        return tagName
    }

    fun getRecommendRoom(): FindYouMission.NewUserRecommendRoom? {
        return recommendRoom
    }

    /**
     * Returns this so the call can be chained before showing the dialog.
     */
    fun setRecommendRoom(data: FindYouMission.NewUserRecommendRoom) : DiversionDialog{
        recommendRoom = data
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_diversion, container, false)
    }


    /**
     * Set only by the operate button; onDismiss reads it to tell a close after the action from a
     * close without it.
     */
    private var operated: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recommendRoom?.apply room@{
            requireView().findViewById<TextView>(R.id.tv_title).apply {
                text = this@room.title
            }

            requireView().findViewById<TextView>(R.id.tv_content).apply {
                text = this@room.content
            }

            GlideUtils.load(requireView().findViewById<RoundCornerImageView>(R.id.iv_cover), this@room.iconUrl)

            requireView().findViewById<TextView>(R.id.tv_operate).setOnClickListener {
                operated = true
                // The !! holds because this listener is attached only inside recommendRoom?.apply,
                // and setRecommendRoom accepts only non-null values.
                AxisCenter.getService(IBlinddate::class.java)?.toBlinddate(requireContext(), "9", getRecommendRoom()!!.sid)
                AxisCenter.getService(IHiido::class.java)?.sendEvent("30900", "0002", "1")
                // This triggers onDismiss, which finds operated already true and skips the
                // closed-without-action event.
                dismissAllowingStateLoss()
            }
        }
        // Sent on every view creation, even when no room was set.
        AxisCenter.getService(IHiido::class.java)?.sendEvent("30900", "0001")
    }


    override fun showByManager(act: FragmentActivity): Boolean {
        // Always reports that the dialog was shown.
        show(act)
        return true
    }

    override fun showByManager(fragment: Fragment) {
        show(fragment)
    }

    /**设置关闭监听*/
    override fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!operated) {
            AxisCenter.getService(IHiido::class.java)?.sendEvent("30900", "0002", "2")
        }
        // Runs on every dismissal, both after the operate action and without it.
        dismissListener?.invoke()
    }

    /**能否被替换被调用show，true:能被替换，false：不能被替换被调用show*/
    override fun canReplace(): Boolean {
       return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
