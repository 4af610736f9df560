/*
 * Shows a list of on/off switches for recommendation and matchmaker settings and relays each user
 * toggle to PersonalCommonSettingViewModel. onCreate wires three ViewModel LiveData streams and
 * the adapter's click and switch listeners to the companion object's handlers, each of which
 * receives the activity explicitly. The mutable beans list is rebuilt by loadSettings whenever
 * generalSwitchLiveData emits and is handed to the adapter, so its order is also the row order
 * refreshItem relies on. Turning a switch off may pass through a confirm dialog whose answer
 * either forwards the change or flips the item back.
 */
package com.dorvarex.girgir.personal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import log.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvarex.girgir.commonresource.dialog.CommonDoubleRoundDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.adapter.PersonalCommonSettingAdapter
import com.dorvarex.girgir.personal.bean.MatchmakerTextBean
import com.dorvarex.girgir.personal.bean.SwitchBizType
import com.dorvarex.girgir.personal.viewmodel.PersonalCommonSettingViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.repository.CommonSwitchRepository
import feature.Gender
import model.SwitchItem

class PersonalCommonSettingActivity : BaseActivity() {
    /**
     * Null until onCreate assigns it; every use goes through ?. so calls made before then do
     * nothing.
     */
    var viewModel: PersonalCommonSettingViewModel? = null
    /**
     * Created with an empty list; its content is replaced by setNewData in onCreate and at the end
     * of each loadSettings.
     */
    val adapter = PersonalCommonSettingAdapter(ArrayList())

    companion object {
        // The from value travels as an Int extra that onCreate reads back, defaulting to 0, and
        // reports with the screen's analytics event.
        fun start(context: Context, from: Int) {
            val intent = Intent(
                context,
                PersonalCommonSettingActivity::class.java
            )
            intent.putExtra("from", from)
            context.startActivity(intent)
        }

        // Observer for faceMaskLiveData: logs the reported state and redraws only that item's row
        // instead of reloading the list.
        fun onSwitchResult(activity: PersonalCommonSettingActivity, switchItem: SwitchItem) {
            LogUtil.i(
                "PersonalCommonSettingActivity",
                "result: switchBizType: ${switchItem.bizType} open:${switchItem.selected}"
            )
            activity.refreshItem(switchItem)
        }

        fun onItemChildClick(
            activity: PersonalCommonSettingActivity,
            baseQuickAdapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // A null item at this position ends the handler.
            val item = activity.adapter.getItem(position) ?: return
            if (item is SwitchItem) {
                // selected is flipped before the Switch is set, so the model already holds the new
                // value when the view's checked state changes.
                item.selected = !item.selected
                view.findViewById<Switch>(R.id.setting_switch).isChecked = item.selected
            }
        }

        fun onSwitchClosed(activity: PersonalCommonSettingActivity, item: SwitchItem) {
            LogUtil.i(activity.tag2, "personalCommonSucLiveData switchOpen ${item.selected}")
            // When the item reported by personalityLiveData is off, both matchmaker rows are
            // forced off as well, but only locally; nothing is sent to the ViewModel for them.
            if (!item.selected) {
                activity.adapter.data.forEach {
                    val socialItem = it as? SwitchItem
                    val switchBizType = socialItem?.bizType
                    // switchBizType is null for entries that are not SwitchItem, so this test only
                    // passes for SwitchItem rows and the hard cast below cannot fail.
                    if (switchBizType == SwitchBizType.MATCHMAKER_SEND
                        || switchBizType == SwitchBizType.MATCHMAKER_RECEIVE
                    ) {
                        val bean = it as SwitchItem
                        bean.selected = false
                        activity.refreshItem(bean)
                    }
                }
            }
        }

        fun onSwitchCheckedChanged(
            activity: PersonalCommonSettingActivity,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            // The hard cast throws if the button's tag is not a SwitchItem.
            val item = buttonView.tag as SwitchItem

            // Returns early when the ViewModel reports the item's state as already synced, so no
            // request and no dialog follow.
            if (BooleanUtils.isTrue(activity.viewModel?.isSwitchStateSynced(item))) return

            // case 1: change form off to on
            if (item.selected) {
                activity.viewModel?.handleSwitchBizType(item)
                return
            }

            // case 2: change form on to off
            // case 2.2: the bean need to configure a confirm dialog
            if (item.enabled) {
                // Positive passes true, negative passes false and neutral passes !item.visible;
                // onConfirmResult compares that value with item.visible.
                activity.showConfirmDialog(
                    item,
                    { dialog -> activity.onConfirmResult(true, item, dialog) },
                    { dialog -> activity.onConfirmResult(false, item, dialog) },
                    { dialog -> activity.onConfirmResult(!item.visible, item, dialog) })
            } else {
                // case 2.1: the bean does not need to configure a confirm dialog
                activity.viewModel?.handleSwitchBizType(item)
            }
        }

        fun onSettingsEvent(activity: PersonalCommonSettingActivity, unused: Boolean?) {
            // The emitted value is ignored; any emission rebuilds the whole list.
            activity.loadSettings()
        }

        fun onBackClicked(activity: PersonalCommonSettingActivity, view: View) {
            activity.finish()
        }

    }

    /**
     * Backing list for the rows; refreshItem assumes an item's index here equals its adapter
     * position.
     */
    val beans = mutableListOf<SwitchItem>()

    /**
     * Passed as the payload of notifyItemChanged so the adapter can rebind a row partially instead
     * of fully.
     */
    val refreshPayload = 1

    val tag2 = "PersonalCommonSettingActivity"

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.personal_activity_common_setting)

        val activity = this
        // Scoped to this activity, so the ViewModel and its LiveData outlive configuration
        // changes.
        viewModel = ViewModelProvider(activity).get(PersonalCommonSettingViewModel::class.java)
        viewModel?.faceMaskLiveData?.observe(activity,
            { item -> onSwitchResult(activity, item) })
        viewModel?.personalityLiveData?.observe(activity,
            { item -> onSwitchClosed(activity, item) })
        viewModel?.generalSwitchLiveData?.observe(activity,
            { unused -> onSettingsEvent(activity, unused) })
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { v ->
            onBackClicked(activity, v)
        }

        val recyclerView: RecyclerView = findViewById(R.id.rv_common_setting)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        adapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener {
                baseQuickAdapter, view, position ->
            onItemChildClick(
                activity,
                baseQuickAdapter,
                view,
                position
            )
        })
        adapter.setSwitchCheckedListener { buttonView, isChecked ->
            onSwitchCheckedChanged(activity, buttonView, isChecked)
        }
        // Starts the adapter on the still empty beans list, so the empty view set below is what
        // shows until loadSettings fills it.
        adapter.setNewData(beans as List<MultiItemEntity>?)
        adapter.setEmptyView(TextView(activity).apply {
            text = "暂无内容"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f) // Set the text size
            gravity = android.view.Gravity.CENTER // Set the gravity to center within the TextView
        })

        // A missing intent or a missing extra both yield 0, which is then sent as a string with
        // event 57006.
        val from = intent?.getIntExtra("from",0) ?: 0
        ServiceHub.getService(IHiido::class.java)?.sendEvent("57006","0001",from.toString())
        // The list is not built here; it is built in loadSettings, which runs when
        // generalSwitchLiveData emits.
        viewModel?.loadGeneralSwitch()
    }

    fun showConfirmDialog(
        item: SwitchItem,
        onPositive: (CommonDoubleRoundDialog) -> Unit,
        onNegative: (CommonDoubleRoundDialog) -> Unit,
        onNeutral: (CommonDoubleRoundDialog) -> Unit
    ) {
        // Title and content come from the item's hint and subtext, which loadSettings sets only on
        // the first three switches.
        CommonDoubleRoundDialog.create(
            title = item.hint, content = item.subtext, iconUrl = item.iconUrl)
            .apply {
                setOnPositive(onPositive)
                setOnNegative(onNegative)
                setOnNeutral(onNeutral)
            }.show(this@PersonalCommonSettingActivity)
        // Sent right after show, whether or not the user answers.
        ServiceHub.getService(IHiido::class.java)?.sendEvent("57007","0001")
    }

    fun onConfirmResult(confirmed: Boolean, item: SwitchItem, dialog: CommonDoubleRoundDialog?) {
        // A change is applied only when the answer equals item.visible: with visible true,
        // positive (true) applies and negative (false) reverts; neutral passes !visible, which can
        // never equal visible, so it always reverts.
        if (confirmed == item.visible) {
            ServiceHub.getService(IHiido::class.java)?.sendEvent("57007","0002","2")
            // apply the switch change
            viewModel?.handleSwitchBizType(item)
        } else {
            ServiceHub.getService(IHiido::class.java)?.sendEvent("57007","0002","1")
            // revert the user's toggle
            item.selected = !item.selected
            refreshItem(item)
        }
    }

    fun refreshItem(item: SwitchItem) {
        // indexOf relies on SwitchItem equality; a missing item (-1) or an index past the
        // adapter's count falls back to redrawing every row.
        val idx = beans.indexOf(item)
        if (idx >= 0 && adapter.itemCount > idx) {
            adapter.notifyItemChanged(idx, refreshPayload)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    fun loadSettings() {
        val commonSwitchRepository = CommonSwitchRepository

        // Clearing and re-adding fixes the row order: personality recommendation, matchmaker send,
        // matchmaker receive, then the optional face mask and matchmaker text rows.
        beans.clear()
        beans.add(SwitchItem().apply {
            selected = commonSwitchRepository.personalityRecommendOpen
            bizType = SwitchBizType.PERSONALITY_RECOMMEND
            description = getString(R.string.personality_recommend_maker_content)
            name = getString(R.string.personality_recommend_maker_title)
            hint = getString(R.string.personality_recommend_maker_warn_title)
            subtext = getString(R.string.personality_recommend_maker_warn_content)
            remark = getString(R.string.personality_recommend_maker_warn_confirm)
            visible = true
        })

        beans.add(SwitchItem().apply {
            selected = commonSwitchRepository.autoSayHiSendHello
            bizType = SwitchBizType.MATCHMAKER_SEND
            description = getString(R.string.personal_match_maker_send_content)
            name = getString(R.string.personal_match_maker_send_title)
            hint = getString(R.string.personal_match_maker_send_warn_title)
            subtext = getString(R.string.personal_match_maker_send_warn_content)
            remark = getString(R.string.personal_match_maker_send_warn_confirm)
            visible = true
        })

        beans.add(SwitchItem().apply {
            selected = commonSwitchRepository.autoSayHiReceiveHello
            bizType = SwitchBizType.MATCHMAKER_RECEIVE
            description = getString(R.string.personal_match_maker_receive_content)
            name = getString(R.string.personal_match_maker_receive_title)
            hint = getString(R.string.personal_match_maker_receive_warn_title)
            subtext = getString(R.string.personal_match_maker_receive_warn_content)
            remark = getString(R.string.personal_match_maker_receive_warn_confirm)
            visible = true
        })

        // The face mask row is added only when the current user's userType is 4 or 1; with no user
        // service or no user info the row is left out.
        ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.run {
            if (arrayOf(4, 1).contains(userType)) {
                beans.add(SwitchItem().apply {
                    selected =
                        commonSwitchRepository.maskedPlayPriorityOpen
                    bizType = SwitchBizType.FACE_MASK_DATING
                    // With enabled false, onSwitchCheckedChanged skips the confirm dialog for this
                    // switch.
                    enabled = false
                    name = getString(R.string.personal_face_mask_date_title)
                    bizType = SwitchBizType.FACE_MASK_DATING
                    description =
                        getString(R.string.personal_face_mask_date_description)
                })
            }
        }

        // The text row is added only when getValue returns a non-null MatchmakerTextBean; its
        // description takes the male or female text depending on Gender.isMale().
        AppConfigV2.getValue(AppConfigKey.COMMON_SETTING_MATCHMAKER_TEXT, MatchmakerTextBean::class.java)?.let {
            beans.add(SwitchItem().apply {
                bizType = SwitchBizType.MATCHMAKER_TEXT
                description = if (Gender.isMale()) it.male_matchmaker_text else it.female_matchmaker_text
            })
        }

        // Hands the rebuilt list to the adapter so every row is bound again.
        adapter.setNewData(beans as List<MultiItemEntity>?)
    }
}
