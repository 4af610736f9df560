/*
 * Shows a bottom sheet listing the VIP, face identification and real-name steps that a JSON rule
 * string marks as needed, with reward lists for the last two. In onViewCreated the rule is parsed
 * once into ruleObject, which every report, image choice and section toggle then reads through
 * hasFlag. The sections are shown or hidden first; then the activity-scoped view model loads
 * mission info, and its LiveData fills reward lists only into sections left visible. Each action
 * button dismisses the dialog, may report a click with a route value, and then forwards to the
 * caller's Callback2.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import log.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.chat.ChatBusinessViewModel
import com.dorvarex.girgir.im.ui.chat.bean.AuthRightsConfig
import com.yy.spf.proto.nano.SpfMission
import kotlinx.coroutines.launch
import org.json.JSONObject

class ChatFemaleAuthDialog : BaseDialog() {
    private val tag = "ChatFemaleAuthDialog"

    private var viewModel: ChatBusinessViewModel? = null
    /**
     * Parsed rule, null until onViewCreated runs or when the argument is missing or not valid
     * JSON; a null rule makes every hasFlag false.
     */
    private var ruleObject: JSONObject?=null
    /**
     * Cleared in onDestroyView so a tap can no longer reach the caller once the view is gone.
     */
    private var callback: Callback2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Common_Dialog_Fullscreen_BottomToTop)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        callback = null
    }

    companion object {
        private const val BUNDLE_KEY_SHOW_RULE = "BUNDLE_KEY_SHOW_RULE"
        /**
         * Stores the raw rule string; parsing waits until the view exists, so a bad string only
         * yields null later.
         */
        fun newInstance(showRule: String): ChatFemaleAuthDialog =
                ChatFemaleAuthDialog().apply {
                    val bundle = Bundle()
                    bundle.putString(BUNDLE_KEY_SHOW_RULE, showRule)
                    arguments = bundle
                }

        /**
         * Each method is called by exactly one button, always after the dialog has been dismissed.
         */
        abstract class Callback2 {
            abstract fun onClickCaldeTor()
            abstract fun onClickIdentify()
            abstract fun onClickVip()
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog window exists by then: full width, content height,
        // pinned to the bottom.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_female_send_permission, null)
    }

    override fun getDialogTag(): String {
        return tag
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setCallback(callback: Callback2?): ChatFemaleAuthDialog? {
        this.callback = callback
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The close button reports route "3" and does not touch the callback.
        requireView().findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            reportAuthClick(ruleObject, "3")
            dismiss()
        }
        // Scoped to the activity, so the dialog shares the view model instance with other
        // fragments of the same activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(ChatBusinessViewModel::class.java)
        // lifecycleScope dispatches on Dispatchers.Main.immediate and this block never suspends,
        // so on the main thread it finishes before the mission load below; showMissions then
        // relies on these visibility settings.
        lifecycleScope.launch {
            // 权益卡片规则
            val showRuleStr = arguments?.getString(BUNDLE_KEY_SHOW_RULE)
            // runCatching turns a JSONException into null instead of crashing the dialog.
            val showRuleJson = showRuleStr?.run { runCatching { JSONObject(this) }.getOrNull() }
            this@ChatFemaleAuthDialog.ruleObject = showRuleJson
            LogUtil.info(tag, "toJSONObject $showRuleStr ,result is null: ${ruleObject == null}")
            // 权益弹窗曝光埋点上报
            reportAuthShow(ruleObject)
            // Runs before the section toggles below; it only touches the rights image and the
            // content background.
            updateRights(ruleObject)
            // 弹窗提示标题
            requireView().findViewById<TextView>(R.id.tv_title)?.let { tv ->
                tv.text = optTitle(ruleObject,"title")
            }
            // 弹窗提示内容
            requireView().findViewById<TextView>(R.id.tv_content)?.let { tv ->
                tv.text = optContent(ruleObject,"content")
            }
            // vip
            requireView().findViewById<ConstraintLayout>(R.id.cl_vip)?.let {
                // A section is shown only when its flag is exactly 1, so a missing key or a null
                // rule hides it.
                it.visibility = if (hasFlag(ruleObject, "needVip")) View.VISIBLE else View.GONE
            }
            // 人脸鉴定
            requireView().findViewById<ConstraintLayout>(R.id.cl_face_identify)?.let {
                it.visibility = if (hasFlag(ruleObject, "needRealIdentify")) View.VISIBLE else View.GONE
            }
            // 实名任务
            requireView().findViewById<ConstraintLayout>(R.id.cl_identification)?.let {
                it.visibility = if (hasFlag(ruleObject, "needRealName")) View.VISIBLE else View.GONE
            }
        }

        viewModel?.loadNewUserMissionGroupInfo()

        viewModel?.getMissionInfosLiveData()?.observe(this, Observer<Array<SpfMission.MissionInfo>?> {
            showMissions(it)
        })

        requireView().findViewById<TextView>(R.id.tv_goRealNameTaskReward)?.let {
            it.onClick {
                this.dismiss()
                // The real-name button reports route "2"; the VIP button below reports nothing.
                reportAuthClick(ruleObject, "2")
                callback?.onClickIdentify()
            }


        }
        requireView().findViewById<TextView>(R.id.tv_goIdentifyAuth)?.let {
            it.onClick {
                this.dismiss()
                reportAuthClick(ruleObject, "1")
                callback?.onClickCaldeTor()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_goVip)?.let {
            it.onClick {
                this.dismiss()
                callback?.onClickVip()
            }

        }
    }

    /**
     * Makes the list visible, gives it a horizontal layout manager and a fresh adapter on every
     * call, so a repeat emission replaces the list rather than appending to it; a null array gives
     * an empty list.
     */
    private fun setupRewardList(missionRewardInfos: Array<SpfMission.MissionRewardInfo>?, rv: RecyclerView?) {
        rv?.show()
        val context = requireContext()
        rv?.layoutManager = LinearLayoutManagerWrapper(context, RecyclerView.HORIZONTAL, false)
        val adapter = AuthRightsAdapter()
        adapter.setNewData(mutableListOf<SpfMission.MissionRewardInfo>().apply {
            missionRewardInfos?.forEach {
                add(it)
            }
        } )
        rv?.adapter = adapter
    }

    /**
     * 弹窗提示标题
     */
    private fun optTitle(json: JSONObject?, key: String): String? {
        // A missing key falls back to the auth title string; only a null rule reaches the second
        // resource after the elvis.
        return json?.optString(key, AppContextHolder.resourceHelper.getString(R.string.female_send_free_msg_auth_title))
                ?: AppContextHolder.resourceHelper.getString(R.string.chat_photo_female_tips1)
    }

    /**
     * 弹窗提示内容
     */
    private fun optContent(json: JSONObject?, key: String): String? {
        // Same fallback order as optTitle: a missing key gives the auth content string, a null
        // rule gives the second tips string.
        return json?.optString(key, AppContextHolder.resourceHelper.getString(R.string.female_send_free_msg_auth_content))
                ?: AppContextHolder.resourceHelper.getString(R.string.chat_photo_female_tips2)
    }

    /**
     * 判断权益弹窗权益显示
     */
    private fun updateRights(json: JSONObject?) {
        // If the config can't be read, nothing here runs and the image and background keep their
        // layout defaults.
        val rights = AppConfigV2.getValue(AppConfigKey.AUTH_RIGHTS_CONFIG, AuthRightsConfig::class.java)
        rights?.let {
            // Picks the first branch that matches: both flags with allAuthRights, then real name,
            // then identify. For example, both flags set but allAuthRights empty falls through to
            // realNameRights.
            when {
                hasFlag(json,"needRealName") && hasFlag(json,"needRealIdentify") && !TextUtils.isEmpty(it.allAuthRights) ->
                    GlideUtilsKt.loadImage(requireView().findViewById<ImageView>(R.id.iv_rights), it.allAuthRights)
                hasFlag(json, "needRealName") && !TextUtils.isEmpty(it.realNameRights) ->
                    GlideUtilsKt.loadImage(requireView().findViewById<ImageView>(R.id.iv_rights), it.realNameRights)
                hasFlag(json, "needRealIdentify") && !TextUtils.isEmpty(it.identifyRights) ->
                    GlideUtilsKt.loadImage(requireView().findViewById<ImageView>(R.id.iv_rights), it.identifyRights)
                else -> {
                    // No usable image: the padded background is removed so the content sits flush
                    // without the empty image area.
                    requireView().findViewById<ConstraintLayout>(R.id.cl_content)?.run {
                        background = null
                        setPadding(0, 0, 0, 0)
                    }
                    requireView().findViewById<ImageView>(R.id.iv_rights)?.hide()
                }
            }
        }
    }


    /**
     * 展示任务奖励列表
     */
    private fun showMissions(missionInfos: Array<SpfMission.MissionInfo>?) {
        // Only mission types 38 and 41 are used; others are ignored.
        missionInfos?.forEach {
            val missionType: Int = it.missionType
            // return@forEach skips to the next mission when the reward array is null or empty.
            val missionRewardInfos = it.missionRewardInfos?.takeIf { it.isNotEmpty() } ?: return@forEach
            when (missionType) {
                38 -> {
                    // The observer is tied to the fragment rather than its view, so view may be
                    // null here; then nothing is filled. Type 38 fills the face identification
                    // list.
                    view?.findViewById<ConstraintLayout>(R.id.cl_face_identify)?.let { cl ->
                        if (cl.visibility == View.VISIBLE) {
                            // 人脸给认证
                            setupRewardList(missionRewardInfos, view?.findViewById<RecyclerView>(R.id.rv_identifyAuth))
                        }
                    }
                }
                // Type 41 fills the real-name reward list, again only when that section is
                // visible.
                41 -> {
                    view?.findViewById<ConstraintLayout>(R.id.cl_identification)?.let { cl ->
                        if (cl.visibility == View.VISIBLE) {
                            // 实名奖励
                            setupRewardList(missionRewardInfos, view?.findViewById<RecyclerView>(R.id.rv_realNameTaskReward))
                        }
                    }
                }
            }
        }
    }

    /**
     * 权益弹窗曝光埋点上报
     */
    private fun reportAuthShow(json: JSONObject?) {
        // The third argument is "1" when both flags are set, "2" for identify alone, and "3"
        // otherwise, which covers real name alone and a null rule.
        when {
            hasFlag(json, "needRealName") && hasFlag(json, "needRealIdentify") ->
                ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("510009", "0001", "1")
            hasFlag(json, "needRealIdentify") ->
                ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("510009", "0001", "2")
            else ->
                ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("510009", "0001", "3")
        }
    }

    /**
     * 权益弹窗点击埋点上报
     */
    private fun reportAuthClick(json: JSONObject?, playRouteValue: String) {
        // Same case split as reportAuthShow with a different second argument and the button's
        // route value appended; close passes "3", identify "1", real name "2".
        when {
            hasFlag(json, "needRealName") && hasFlag(json, "needRealIdentify") ->
                ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("510009", "0002", "1", playRouteValue)
            hasFlag(json, "needRealIdentify") ->
                ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("510009", "0002", "2", playRouteValue)
            else ->
                ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("510009", "0002", "3", playRouteValue)
        }
    }

    /**
     * 是否存在某种权限
     */
    fun hasFlag(json: JSONObject?, key: String): Boolean {
        // optInt returns 0 for a missing key, and Android's JSONObject also coerces a numeric
        // string, so "1" counts as set too.
        return json != null && 1 == json.optInt(key, 0)
    }

    /**
     * Renders one reward per item: icon loaded by Glide unless its URL is empty, with the display
     * nick below it.
     */
    class AuthRightsAdapter : BaseQuickAdapter<SpfMission.MissionRewardInfo, BaseViewHolder>(R.layout.item_auth_rights_layout) {

        override fun convert(helper: BaseViewHolder, bean: SpfMission.MissionRewardInfo) {
            val icon = helper.getView<ImageView>(R.id.iv_authRightsIcon)
            val name = helper.getView<TextView>(R.id.tv_authRightsText)
            // An empty icon hides the image view, and this method never shows it again, so a
            // recycled holder keeps it hidden.
            if (TextUtils.isEmpty(bean.rewardIcon)) {
                icon.hide()
            } else {
                GlideUtilsKt.loadImage(icon, bean.rewardIcon)
            }
            name.text = bean.showRewardNick

        }
    }
}
