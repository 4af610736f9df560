/*
 * Shows a top-anchored reward dialog as a DialogFragment created through newInstance. newInstance
 * packs the title, the content and the reward list into the fragment arguments, with the list
 * stored as a Gson JSON string. onViewCreated decodes them, sets the title and content, and fills
 * and reveals up to three RewardItemView slots in list order. The window animation, width, gravity
 * and padding are set during onCreateView and onStart, and the dialog is left cancelable. Callers
 * show it under a parent fragment with show.
 */
package com.norvino.zenlara.chat.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.reflect.TypeToken
import com.norvino.zenlara.R
import com.norvino.zenlara.base.BaseDialogFragment
import com.norvino.zenlara.chat.ui.view.task.RewardItemView
import com.norvino.zenlara.util.GsonUtil
import com.norvino.zenlara.util.ViewUtils
import tv.athena.util.common.SizeUtils

class TaskRewardDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.groupchat_dialog_family_task_reward
    }
    companion object {
        private const val KEY_TITLE = "key_title"
        private const val KEY_CONTENT = "key_content"
        private const val KEY_REWARD_LIST = "key_reward"
        fun newInstance(
            title: String,
            content: String,
            rewardList:List<RewardBean>
        ): TaskRewardDialog {
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putString(KEY_CONTENT, content)
            // Stored as JSON because a Bundle has no entry type for a list of this plain data
            // class. The list therefore travels with the arguments and is available again after
            // the fragment is recreated.
            args.putString(KEY_REWARD_LIST, GsonUtil.gson.toJson(rewardList))
            val fragment = TaskRewardDialog()
            fragment.arguments = args
            return fragment
        }
    }


    lateinit var titleTv:TextView
    lateinit var contentTv:TextView
    lateinit var rewardItemView1:RewardItemView
    lateinit var rewardItemView2:RewardItemView
    lateinit var rewardItemView3:RewardItemView
    /**
     * Null until onViewCreated decodes the arguments; while it is null, the let below fills no
     * slot.
     */
    private var rewards:List<RewardBean>? = null
    private var title = ""
    private var content = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.attributes?.windowAnimations =
            R.style.GroupChatTaskDialogAnimationStyle
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume, so back presses and outside taps close this dialog.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onStart() {
        super.onStart()
        // The !! calls require the dialog and its window at onStart. The padding is converted from
        // dp: 15dp on the left and right and 65dp on top, so the content sits below the top edge
        // with side margins.
        dialog!!.window!!.apply {
            val layoutParams = attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.TOP
            attributes = layoutParams
            setBackgroundDrawableResource(android.R.color.transparent)
            decorView.setPadding(
                SizeUtils.dp2px(15f), SizeUtils.dp2px(65f), SizeUtils.dp2px(15f), 0
            )
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        arguments?.apply {
            title = getString(KEY_TITLE) ?: ""
            content = getString(KEY_CONTENT) ?: ""
            // The anonymous TypeToken subclass keeps the generic List<RewardBean> type at runtime,
            // so Gson builds RewardBean items rather than generic maps.
            val typeToken = object : TypeToken<List<RewardBean>>() {}.type
            rewards = GsonUtil.gson.fromJson(getString(KEY_REWARD_LIST), typeToken)
        }
        titleTv = view.findViewById<TextView>(R.id.titleTv)
        contentTv = view.findViewById<TextView>(R.id.contentTv)
        rewardItemView1 = view.findViewById<RewardItemView>(R.id.rewardItemView1)
        rewardItemView2 = view.findViewById<RewardItemView>(R.id.rewardItemView2)
        rewardItemView3 = view.findViewById<RewardItemView>(R.id.rewardItemView3)
        titleTv.text = title
        contentTv.text = content
        // Slots are filled by index. With two rewards, views 1 and 2 get items 0 and 1 and are
        // shown, while view 3 keeps the visibility set in the layout. Rewards after the third are
        // never displayed.
        rewards?.let {
            if (it.isNotEmpty()) {
                rewardItemView1.setData(it[0].iconUrl, it[0].remark)
                ViewUtils.show(rewardItemView1)
            }
            if (it.size > 1) {
                rewardItemView2.setData(it[1].iconUrl, it[1].remark)
                ViewUtils.show(rewardItemView2)
            }
            if (it.size > 2) {
                rewardItemView3.setData(it[2].iconUrl, it[2].remark)
                ViewUtils.show(rewardItemView3)
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun show(fragment: Fragment) {
        // Uses the parent fragment's childFragmentManager, so the dialog is managed under that
        // fragment, and the tag names it within that manager.
        showDialog(fragment.childFragmentManager, "TaskRewardDialog")
    }

    /**
     * The property names are the JSON keys written in newInstance and read back in onViewCreated,
     * so renaming one changes both sides together.
     */
    data class RewardBean(val iconUrl:String,val remark:String)
}
