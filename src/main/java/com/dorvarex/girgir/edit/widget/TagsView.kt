/*
 * Renders a titled set of tags as TextView chips in a FlexboxLayout, with optional option text and
 * an appended title from the inflated layout. XML attributes set the initial title, option text,
 * colours and the collapse limit. updateData rebuilds all chips on each call. While collapsed it
 * shows only the first maxTagNum items, followed by an expand icon that flips isCollapsed and
 * re-renders the same list. A chip click calls the tag's listener and can toggle selection on the
 * TagInfo itself, so the selection persists across re-renders.
 */
package com.dorvarex.girgir.edit.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.personal.R
import com.google.android.flexbox.FlexboxLayout
import com.dorvarex.girgir.commonresource.R as CommonR

/**
 * [RelativeLayout] 标签信息view
 *
 */
class TagsView : RelativeLayout {

    private val TAG = "TagsView"

    /**
     * 标签名称的背景颜色
     */
    private var nameBackGroundColor: Int = 0

    /**
     * 选中标签的文本颜色
     */
    private var selectTextColor: Int = Color.parseColor("#ff7333")

    /**
     * 是否折叠
     */
    private var isCollapsed = true

    private var canItemClicked = true

    /**
     * 最多显示标签数量
     */
    private var maxTagNum = 0

    /**
     * Chains to the three-argument constructor, which does all inflation and attribute reading.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Must run before every findViewById below, since those children come from this layout.
        View.inflate(context, CommonR.layout.layout_tags, this)
        val ta = context.obtainStyledAttributes(attrs, CommonR.styleable.TagsView, defStyleAttr, 0)
        // Defaults to 6 when the attribute is absent; this is the cutoff for collapsed display.
        maxTagNum = ta.getInt(CommonR.styleable.TagsView_maxTagNum, 6)
        findViewById<TextView>(R.id.tv_tag_name).text =
            ta.getString(CommonR.styleable.TagsView_tagName)
        findViewById<TextView>(R.id.tv_option).text = ta.getString(CommonR.styleable.TagsView_optionName)
        // Falls back to selectTextColor, which also colours the count suffix in chips.
        findViewById<TextView>(R.id.tv_option).setTextColor(
            ta.getColor(
                CommonR.styleable.TagsView_optionColor,
                selectTextColor
            )
        )
        // Defaults to 0, which is a fully transparent colour.
        findViewById<View>(R.id.tv_tag_name_back).setBackgroundColor(
            ta.getColor(
                CommonR.styleable.TagsView_nameBackGroundColor,
                nameBackGroundColor
            )
        )
        // Every attribute is read before the typed array is recycled.
        ta.recycle()
    }

    /**
     * Hides the title, the option and the appended title, leaving only the flex container; the
     * five-argument updateData resets the option and appended-title visibility.
     */
    fun performOnlyFlexLayout() {
        findViewById<TextView>(R.id.tv_option).visibility = View.GONE
        findViewById<TextView>(R.id.tv_append_title).visibility = View.GONE
        findViewById<TextView>(R.id.tv_tag_name).visibility = View.GONE
    }

    fun updateAppendTitle(appendTitle: String?, showAppendTitle: Boolean) {
        // A null or empty title keeps the previous text, but visibility is still applied.
        if (!appendTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_append_title).text = appendTitle
        }
        findViewById<TextView>(R.id.tv_append_title).visibility =
            if (showAppendTitle) VISIBLE else GONE
    }

    /**
     * 直接更新数据
     *
     * @param data 展示数据源
     */
    fun updateData(data: List<TagInfo>) {
        // The view becomes visible on every update, even for an empty list.
        visibility = VISIBLE
        if (findViewById<FlexboxLayout>(R.id.flexboxLayout).childCount > 0) {
            // Chips are rebuilt rather than updated, so old views and their listeners are dropped.
            findViewById<FlexboxLayout>(R.id.flexboxLayout).removeAllViews()
        }
        var realData = if (isCollapsed) {
            // For example, 9 tags with maxTagNum 6 show indices 0–5, and 4 tags show all 4.
            data.subList(0, data.size.coerceAtMost(maxTagNum))
        } else {
            data
        }
        // index counts positions in the shown list, which is a prefix of data, so it matches the
        // source position.
        realData.forEachIndexed { index, tagInfo ->
            val tv = TextView(context)
            tv.setLines(1)
            // Initial colours follow the selection state; a colour of 0 is applied as is here,
            // while the click handler skips 0.
            var textColor = tagInfo.textColor
            if (tagInfo.isSelect) {
                textColor = tagInfo.selectTextColor
            }
            tv.setTextColor(textColor)
            val bg = if (tagInfo.isSelect) {
                tagInfo.selectBackground
            } else {
                tagInfo.background
            }
            tv.background = bg
            tv.textSize = 13F
            tv.setPaddingRelative(
                ScreenUtils.dip2px(12),
                ScreenUtils.dip2px(7),
                ScreenUtils.dip2px(12),
                ScreenUtils.dip2px(7)
            )

            // A number of 0 or more appends a count: "Music" with 3 becomes "Music  x3", and the
            // span from 7 ("Music".length + 2) to 9 colours "x3".
            if (tagInfo.number > -1) {
                val spanStr = SpannableString("${tagInfo.name}  x${tagInfo.number}")
                spanStr.setSpan(
                    ForegroundColorSpan(selectTextColor),
                    tagInfo.name.length + 2,
                    spanStr.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tv.text = spanStr
            } else {
                tv.text = tagInfo.name
            }
            findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(tv)

            ViewLayoutUtils.setMargins(
                tv,
                0,
                ScreenUtils.dip2px(8),
                ScreenUtils.dip2px(8),
                0
            )
            tagInfo.drawableLeft?.let {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    it,
                    null,
                    null,
                    null
                )
                tv.compoundDrawablePadding = ScreenUtils.dpToPx(tagInfo.drawablePadding)
            }

            if (tagInfo.clickListener != null) {
                tv.setOnClickListener {
                    // Selection flips only when the listener returns true; the chip is then
                    // restyled from the current state either way.
                    if (tagInfo.clickListener?.invoke(tagInfo.name, index) == true) {
                        tagInfo.isSelect = !tagInfo.isSelect
                    }
                    if (tagInfo.isSelect) {
                        // A null drawable or a colour of 0 leaves the current look unchanged.
                        tagInfo.selectBackground?.let { it1 -> tv.background = it1 }
                        if (tagInfo.selectTextColor != 0) {
                            tv.setTextColor(tagInfo.selectTextColor)
                        }
                    } else {
                        tagInfo.background?.let { it1 -> tv.background = it1 }
                        if (tagInfo.textColor != 0) {
                            tv.setTextColor(tagInfo.textColor)
                        }
                    }
                }
            } else {
                // Clears any listener, so tags without a listener do nothing when tapped.
                tv.setOnClickListener(null)
            }
        }
        // The icon is added only while collapsed and with more tags than the limit; once expanded,
        // the rebuilt list has no icon.
        if (data.size > maxTagNum && isCollapsed) {
            val iv = ImageView(context)
            iv.setBackgroundResource(CommonR.drawable.shape_grey_stoke_rad_half)
            iv.setImageResource(CommonR.drawable.ico_tag_open)
            iv.rotation = if (isCollapsed) 0F else 180F
            iv.setOnClickListener {
                // Re-renders the same data list with the flag flipped, so the full list appears.
                isCollapsed = !isCollapsed
                updateData(data)
            }
            iv.setPaddingRelative(
                ScreenUtils.dip2px(12),
                ScreenUtils.dip2px(7),
                ScreenUtils.dip2px(12),
                ScreenUtils.dip2px(7)
            )
            findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(iv)
            ViewLayoutUtils.setMargins(
                iv,
                0,
                ScreenUtils.dip2px(12),
                ScreenUtils.dip2px(8),
                0
            )
        }
    }

    /**
     * 更新UI数据
     *
     * @param optionName 可选项标签内容
     * @param data 展示数据源
     */
    fun updateData(
        optionName: String,
        data: List<TagInfo>,
        showOption: Boolean,
        appendTitle: String? = "",
        showAppendTitle: Boolean = false
    ) {
        // updateData touches only the flexbox and this view's visibility, so setting the option
        // text before it and the option visibility after it does not conflict.
        findViewById<TextView>(R.id.tv_option).text = optionName
        updateData(data)
        findViewById<TextView>(R.id.tv_option).visibility = if (showOption) VISIBLE else GONE

        // Same rule as updateAppendTitle: a null or empty text keeps the old title.
        if (!appendTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_append_title).text = appendTitle
        }
        findViewById<TextView>(R.id.tv_append_title).visibility =
            if (showAppendTitle) VISIBLE else GONE
    }

    fun initTaskTip(taskType: Int) {
        // Passes the task type to the tip view from the inflated layout.
        findViewById<InformationTaskTipView>(R.id.itv_task_tip).init(taskType)
    }

    fun setTagName(str: String) {
        // Replaces the title read from the tagName attribute.
        findViewById<TextView>(R.id.tv_tag_name).text = str
    }

}
