/*
 * Parses the content as XML with a pull parser, builds spanned text, and sets it on the TextView
 * with LinkMovementMethod so its links take taps. A text tag appends its inner text, coloured when
 * it names a colour. An icon tag appends one object-replacement character carrying a sized
 * placeholder image. An action start remembers its url and offset, and its end makes everything
 * appended since then clickable. Other tags, such as richtext and content, add nothing.
 */
package com.dorvarex.girgir.richtext.impl

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.Xml
import android.view.View
import android.widget.TextView
import app.log.LogFacade
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.richtext.api.IRichTextService
import com.jxinsurance.tcqianshou.R
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import tv.athena.annotation.ServiceRegister

/**
 * Shows a rich text: `<richtext><content>` of `<text color>` runs and `<action url>` links around
 * texts or `<icon width height>` pictures (shown as a placeholder of that size); a tap on a link
 * hands its url on.
 */
@ServiceRegister(serviceInterface = IRichTextService::class)
class RichTextServiceImpl : IRichTextService {

    override fun init() {}

    override fun showRichText(context: Context?, tv: TextView, content: String?, onClick: (String) -> Unit) {
        val text = SpannableStringBuilder()
        // url and linkStart carry an open action from its start tag to its end tag, and a nested
        // action start overwrites both.
        var url: String? = null
        var linkStart = 0
        try {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(content ?: ""))
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                val start = text.length
                when {
                    parser.eventType == XmlPullParser.START_TAG && parser.name == "action" -> {
                        url = parser.getAttributeValue(null, "url") ?: ""
                        linkStart = start
                    }
                    parser.eventType == XmlPullParser.START_TAG && parser.name == "text" -> {
                        val color = parser.getAttributeValue(null, "color")
                        // nextText reads up to the text's own end tag, so that END_TAG never
                        // reaches the loop. A text holding a child tag makes nextText throw.
                        text.append(parser.nextText())
                        if (color != null) {
                            // parseColor takes forms such as #RRGGBB, and an unknown colour throws
                            // into the catch below.
                            text.setSpan(ForegroundColorSpan(Color.parseColor(color)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                    parser.eventType == XmlPullParser.START_TAG && parser.name == "icon" -> {
                        val icon = tv.context.resources.getDrawable(R.drawable.richtext_icon_placeholder, null)
                        icon.setBounds(0, 0, ScreenUtils.dip2px(size(parser, "width", 64)), ScreenUtils.dip2px(size(parser, "height", 32)))
                        // The single replacement character is the span's whole range, e.g. width
                        // 80 and height 40 give an 80 by 40 placeholder after dip2px.
                        text.append("\uFFFC")
                        text.setSpan(ImageSpan(icon), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    parser.eventType == XmlPullParser.END_TAG && parser.name == "action" -> {
                        val link = url ?: ""
                        text.setSpan(object : ClickableSpan() {
                            // The url is captured per span, so later actions do not change earlier
                            // links.
                            override fun onClick(widget: View) = onClick(link)

                            // The link keeps its runs' colours (the theme's link colour would paint over them).
                            override fun updateDrawState(ds: TextPaint) {
                                ds.isUnderlineText = true
                            }
                        }, linkStart, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // After an end tag url is null again, so an end with no start gives an
                        // empty url over the text since the last linkStart.
                        url = null
                    }
                }
            }
        } catch (e: Exception) {
            // On any parse error the text built so far is still shown below.
            LogFacade.errorMessage(TAG, "showRichText failed: $e")
        }
        tv.text = text
        // Without this movement method the ClickableSpans get no taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun size(parser: XmlPullParser, name: String, default: Int): Int =
        parser.getAttributeValue(null, name)?.toFloatOrNull()?.toInt() ?: default

    companion object {
        private const val TAG = "RichTextServiceImpl"
    }
}
