/*
 * A TextView that runs a replaceable callback each time its accessibility node info is created,
 * then returns the normal node info from TextView.
 */
package com.dorvarex.girgir.framework.anti

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

class YTextView : TextView {

    // Invoked whenever an accessibility service requests this view's node info.
    var callback: () -> Unit = {}

    /**
     * The callback runs before super, so an exception thrown in it stops the node info from being
     * built.
     */
    override fun createAccessibilityNodeInfo(): AccessibilityNodeInfo {
        callback()
        return super.createAccessibilityNodeInfo()
    }

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    /**
     * Only this constructor sets the placeholder; the other three keep TextView's default text and
     * colour.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        // Invisible placeholder text
        setText(" ...")
        // A transparent colour draws nothing visible, but the text is still set on the view.
        setTextColor(Color.TRANSPARENT)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)
}
