/*
 * Gives Axis a new RichTextServiceImpl for IRichTextService on every buildAxisPoint call.
 */
package com.dorvarex.girgir.richtext.api

import com.dorvarex.girgir.richtext.impl.RichTextServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IRichTextService$$AxisBinder` : AxisProvider<IRichTextService> {
    override fun buildAxisPoint(clazz: Class<IRichTextService>?): IRichTextService = RichTextServiceImpl()
}
