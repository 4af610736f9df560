/*
 * Wraps an XML serializer in a DSL where element opens a tag, runs the optional block for
 * attributes and children, then closes it.
 */
package app.xml.builder

import android.util.Xml

class XmlBuilder {
    val serializer = Xml.newSerializer()

    fun element(name: String, block: (XmlBuilder.() -> Unit)?) {
        serializer.startTag(null, name)
        block?.invoke(this)
        serializer.endTag(null, name)
    }

    fun addAttribute(name: String, value: String) {
        serializer.attribute(null, name, value)
    }

    fun addText(text: String) {
        serializer.text(text)
    }

    companion object
}
