/*
 * Renders a settings list of SwitchItem rows, picking a layout per SwitchBizType value registered
 * in init. Each row gets its title and description and, for switch rows, the checked state. All
 * toggles go to the single CompoundButton listener given to setSwitchCheckedListener, which can
 * find the changed item through the switch's tag. Taps on ll_setting_switch are reported as child
 * clicks of the quick adapter. convertPayloads refreshes only the checked state on partial
 * updates, and since each bind copies the current listener reference onto the switch, the listener
 * should be set before rows bind.
 */
package com.dorvarex.girgir.personal.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.bean.SwitchBizType
import com.dorvarex.girgir.webview.api.IWebViewService
import com.yy.simpleui.util.SpannableUtil
import app.axis.AxisServices
import app.url.UrlConfig
import model.SwitchItem

class PersonalCommonSettingAdapter(data: MutableList<MultiItemEntity>?) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Null until setSwitchCheckedListener runs; switches bound before then carry a null listener
     * until they are rebound.
     */
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Maps each item-type value to a layout; four switch types share personal_common_setting_item,
     * while CHARGE_DESCRIPTION and MATCHMAKER_TEXT use their own layouts.
     */
    init {
        addItemType(SwitchBizType.PERSONALITY_RECOMMEND.value, R.layout.personal_common_setting_item)
        addItemType(SwitchBizType.CHARGE_DESCRIPTION.value, R.layout.personal_common_setting_item_1)
        addItemType(SwitchBizType.FACE_MASK_DATING.value, R.layout.personal_common_setting_item)
        addItemType(SwitchBizType.MATCHMAKER_SEND.value, R.layout.personal_common_setting_item)
        addItemType(SwitchBizType.MATCHMAKER_RECEIVE.value, R.layout.personal_common_setting_item)
        addItemType(SwitchBizType.MATCHMAKER_TEXT.value, R.layout.personal_common_setting_text_item)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        // Entries that are not SwitchItem are skipped without binding anything.
        val switchItem = if (item is SwitchItem) item else null
        switchItem ?: return
        when (switchItem.bizType) {
            SwitchBizType.PERSONALITY_RECOMMEND -> {
                helper.setText(R.id.tv_title, switchItem.name)
                val textView = helper.getView<TextView>(R.id.tv_content)
                // The description is followed by a fixed clickable label that opens the referral
                // URL in the web view service on the topmost live activity; if the service lookup
                // returns null, the tap does nothing.
                textView.text = SpannableUtil.newInstance()
                    .append(switchItem.description)
                    .append(
                        "《个性化推荐规则介绍》",
                        object : ClickableSpan() {
                            override fun onClick(view: View) {
                                AxisServices.getService(IWebViewService::class.java)?.openWebView(
                                    AppManager.getNotDestroyedTopActivity(),
                                    UrlConfig.getReferralUrl()
                                )
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                // super is not called, so the label gets only the fixed color and
                                // no default link styling; without a context the paint is left as
                                // it was.
                                textView.context ?: return
                                ds.color =
                                    tv.athena.util.AppContextHolder.getAppContext()
                                        .resources
                                        .getColor(com.dorvarex.girgir.login.R.color.color_42a4ff)
                            }
                        }
                    )
                    .build()
                BooleanUtil.enableLinkClick(textView)
                val switch = helper.getView<Switch>(R.id.setting_switch)
                // The listener is removed before isChecked is set, otherwise binding a recycled
                // row would fire it as if the user had toggled it; the tag is what lets the shared
                // listener know which SwitchItem changed.
                switch.setOnCheckedChangeListener(null)
                switch.tag = switchItem
                switch.isChecked = switchItem.selected
                switch.setOnCheckedChangeListener(checkedChangeListener)
                // Registers the row container for the adapter's child-click callback, separately
                // from the switch's own checked listener.
                helper.addOnClickListener(R.id.ll_setting_switch)
            }
            SwitchBizType.CHARGE_DESCRIPTION -> {
                helper.setText(R.id.tv_title, switchItem.name)
                helper.setText(R.id.tv_content, switchItem.description)
            }
            // Uses the same switch wiring as PERSONALITY_RECOMMEND, without the clickable label.
            SwitchBizType.FACE_MASK_DATING -> {
                helper.setText(R.id.tv_title, switchItem.name)
                helper.setText(R.id.tv_content, switchItem.description)
                val switch = helper.getView<Switch>(R.id.setting_switch)
                switch.setOnCheckedChangeListener(null)
                switch.tag = switchItem
                switch.isChecked = switchItem.selected
                switch.setOnCheckedChangeListener(checkedChangeListener)
                helper.addOnClickListener(R.id.ll_setting_switch)
            }
            SwitchBizType.MATCHMAKER_SEND -> {
                helper.setText(R.id.tv_title, switchItem.name)
                helper.setText(R.id.tv_content, switchItem.description)
                val switch = helper.getView<Switch>(R.id.setting_switch)
                switch.setOnCheckedChangeListener(null)
                switch.tag = switchItem
                switch.isChecked = switchItem.selected
                switch.setOnCheckedChangeListener(checkedChangeListener)
                helper.addOnClickListener(R.id.ll_setting_switch)
            }
            SwitchBizType.MATCHMAKER_RECEIVE -> {
                helper.setText(R.id.tv_title, switchItem.name)
                helper.setText(R.id.tv_content, switchItem.description)
                val switch = helper.getView<Switch>(R.id.setting_switch)
                switch.setOnCheckedChangeListener(null)
                switch.tag = switchItem
                switch.isChecked = switchItem.selected
                switch.setOnCheckedChangeListener(checkedChangeListener)
                helper.addOnClickListener(R.id.ll_setting_switch)
            }
            SwitchBizType.MATCHMAKER_TEXT -> {
                // Text-only row with no title and no switch.
                helper.setText(R.id.tv_content, switchItem.description)
            }
            // Nothing is bound for this type.
            SwitchBizType.EMPTY -> {
            }
        }
    }

    override fun convertPayloads(helper: BaseViewHolder, item: MultiItemEntity?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        val switchItem = if (item is SwitchItem) item else null
        switchItem ?: return
        when (switchItem.bizType) {
            // FACE_MASK_DATING is not listed, so its switch changes only on a full rebind.
            SwitchBizType.PERSONALITY_RECOMMEND, SwitchBizType.MATCHMAKER_RECEIVE, SwitchBizType.MATCHMAKER_SEND -> {
                // Only a non-empty payload list triggers this partial refresh.
                if (payloads.isNotEmpty()) {
                    val switch = helper.getView<Switch>(R.id.setting_switch)
                    switch.setOnCheckedChangeListener(null)
                    // The same detach, set and reattach order as in convert keeps the refresh from
                    // firing the listener; the tag from the last full bind is kept.
                    switch.isChecked = switchItem.selected
                    switch.setOnCheckedChangeListener(checkedChangeListener)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Takes effect only for rows bound after this call.
     */
    fun setSwitchCheckedListener(listener: CompoundButton.OnCheckedChangeListener) {
        checkedChangeListener = listener
    }
}
