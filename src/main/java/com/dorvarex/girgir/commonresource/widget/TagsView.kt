/*
 * Shows a header, an option label, an optional hint line and a wrapping list of tag chips built
 * from TagInfo items. The header texts and colours come from XML attributes once, in init. Each
 * call to updateData clears the FlexboxLayout and rebuilds every chip. While collapsed, only the
 * first maxTagNum chips appear, followed by an expand button that flips isCollapsed and rebuilds
 * from the same list. Chip clicks go to each item's callback, which decides whether the item's
 * isSelect flag toggles.
 */
package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ViewUtil
import com.google.android.flexbox.FlexboxLayout

/**
 * Custom view that shows a list of personal tags.
 */
class TagsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val TAG = "TagsView"
    /**
     * Default colour for the option label and the colour of the "xN" count in each chip.
     */
    private var selectTextColor = android.graphics.Color.parseColor("#ff7333")
    private var nameBackGroundColor = 0
    /**
     * Starts true and is flipped only by the expand button, so the chips begin truncated to
     * maxTagNum.
     */
    private var isCollapsed = true
    private var canItemClicked = true     // whether tag items can be clicked, true by default
    private var maxTagNum = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tag_view_straight, this)

        var a = context.obtainStyledAttributes(
            attrs,
            R.styleable.TagsView,
            defStyleAttr, 0
        )
        // Falls back to 6 visible chips when the layout does not set maxTagNum.
        maxTagNum = a.getInt(R.styleable.TagsView_maxTagNum, 6)
        findViewById<TextView>(R.id.tv_tag_name).text =
            a.getString(R.styleable.TagsView_tagName)
        findViewById<TextView>(R.id.tv_option).text =
            a.getString(R.styleable.TagsView_optionName)
        findViewById<TextView>(R.id.tv_option).setTextColor(
            a.getColor(
                R.styleable.TagsView_optionColor,
                selectTextColor
            )
        )
        // The fallback of 0 is a fully transparent ARGB colour, so the name background shows
        // nothing unless the attribute is set.
        findViewById<View>(R.id.tv_tag_name_back).setBackgroundColor(
            a.getColor(
                R.styleable.TagsView_nameBackGroundColor,
                nameBackGroundColor
            )
        )
        // Runs after every attribute read, because the TypedArray must not be used once recycled.
        a.recycle();
    }

    /**
     * Rebuilds all chips from scratch. When collapsed, coerceAtMost keeps subList in range: with
     * maxTagNum 6, a list of 4 shows all 4 and a list of 10 shows the first 6.
     */
    fun updateData(data: List<TagInfo>) {
        visibility = View.VISIBLE
        if (findViewById<FlexboxLayout>(R.id.flexboxLayout).childCount > 0) {
            findViewById<FlexboxLayout>(R.id.flexboxLayout).removeAllViews()
        }
        (if (isCollapsed) data.subList(0, data.size.coerceAtMost(maxTagNum)) else data).forEachIndexed { index, info ->
            TextView(context).apply {
                setLines(1)
                // A selected item uses selectTextColor and selectBackground, otherwise textColor
                // and background.
                var textColor = info.textColor
                if(info.isSelect){
                    textColor = info.selectTextColor
                }
                setTextColor(textColor)
                background = if(info.isSelect) info.selectBackground else info.background

                textSize = 13f
                setPaddingRelative(DensityUtil.dp(12), DensityUtil.dp(7), DensityUtil.dp(12), DensityUtil.dp(7))
                // A number of 0 or more adds a count. For name "Music" and number 3 the text is
                // "Music  x3", and the span starts at 5 + 2 = 7, colouring only "x3".
                if (info.number > -1) {
                    SpannableString("${info.name}  x${info.number}").apply {
                        setSpan(
                            ForegroundColorSpan(selectTextColor),
                            info.name.length + 2,
                            length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        text = this
                    }
                } else {
                    text = info.name
                }
                // addView gives the chip the FlexboxLayout's layout params before the margins are
                // applied on the next line.
                this@TagsView.findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(this)
                ViewUtil.setMargins(this, 0, DensityUtil.dp(8), DensityUtil.dp(8), 0)
                info.drawableLeft?.let {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(it, null, null, null)
                    // drawablePadding is in dp and is converted to pixels here.
                    compoundDrawablePadding = DensityUtil.dp(info.drawablePadding)
                }
                // The index passed to the callback is the position in data, because the collapsed
                // list is always a prefix of it. Only a return of true toggles isSelect, and the
                // chip is then repainted from the flag.
                if(info.clickListener != null){
                    setOnClickListener {
                        val ret =  info.clickListener?.invoke(info.name,index)
                        if(ret == true){
                            info.isSelect = !info.isSelect
                        }
                        if(info.isSelect){
                            // A null selected background or a selected colour of 0 leaves the
                            // chip's current look unchanged; the same holds for the unselected
                            // branch.
                            if(info.selectBackground != null){
                                background = info.selectBackground
                            }
                            if(info.selectTextColor != 0){
                                setTextColor(info.selectTextColor)
                            }
                        }else {
                            if(info.background != null){
                                background = info.background
                            }
                            if(info.textColor != 0){
                                setTextColor(info.textColor)
                            }
                        }
                    }
                }else{
                    setOnClickListener(null)
                }
            }
        }
        // The expand button is added only while collapsed with more items than maxTagNum. After
        // expanding, no button is added, so the list stays expanded.
        if (data.size > maxTagNum && isCollapsed) {
            ImageView(context).apply {
                setBackgroundResource(R.drawable.bg_personal_label_expand)
                setImageResource(R.drawable.ic_mine_tag_expand_storke)
                rotation = if (isCollapsed) 0f else 180f
                setOnClickListener {
                    // Rebuilds from the same TagInfo objects, so selection flags changed by
                    // earlier clicks carry over.
                    isCollapsed = !isCollapsed
                    updateData(data)
                }
                setPaddingRelative(DensityUtil.dp(12), DensityUtil.dp(7), DensityUtil.dp(12), DensityUtil.dp(7))
                this@TagsView.findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(this)
                ViewUtil.setMargins(this, 0, DensityUtil.dp(12), DensityUtil.dp(8), 0)
            }
        }
    }

    /**
     * Updates the tag name
     */
    fun setTagName(name: String) {
        findViewById<TextView>(R.id.tv_tag_name).text = name
    }

    /**
     * Shows only the FlexLayout tags
     */
    fun performOnlyFlexLayout() {
        // Hides the three text views but leaves the name background view as it is.
        findViewById<TextView>(R.id.tv_option).visibility = View.GONE
        findViewById<TextView>(R.id.tv_append_title).visibility = View.GONE
        findViewById<TextView>(R.id.tv_tag_name).visibility = View.GONE
    }

    /**
     * Updates the hint text below
     */
    fun updateAppendTitle(appendTitle: String?, showAppendTitle: Boolean) {
        // A null or empty title keeps the previous text, while visibility is still applied.
        if (!appendTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_append_title).text =
                appendTitle
        }
        findViewById<TextView>(R.id.tv_append_title).visibility =
            if (showAppendTitle) View.VISIBLE else View.GONE
    }


    fun updateData(
        optionName: String,
        data: List<TagInfo>,
        showOption: Boolean,
        appendTitle: String? = "",
        showAppendTitle: Boolean = false
    ) {
        // The option text is set before the chips are rebuilt. The defaults of appendTitle and
        // showAppendTitle hide the hint line.
        findViewById<TextView>(R.id.tv_option).text = optionName
        updateData(data)
        findViewById<TextView>(R.id.tv_option).visibility = if (showOption) View.VISIBLE else View.GONE
        if (!appendTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_append_title).text =
                appendTitle
        }
        findViewById<TextView>(R.id.tv_append_title).visibility =
            if (showAppendTitle) View.VISIBLE else View.GONE
    }
}
