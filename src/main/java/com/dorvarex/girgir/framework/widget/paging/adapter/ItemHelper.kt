/*
 * Each view lookup goes through findViewById, which caches by id, and the setters and show/hide
 * helpers skip ids missing from the row. The several show and hide names all end in the same two
 * methods.
 */
package com.dorvarex.girgir.framework.widget.paging.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list row's holder with short forms for finding, filling, showing and hiding its views. */
open class ItemHelper(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Found views are kept, so a row searches its tree once per id. getOrPut treats a stored null
     * as absent, so a missing id is searched again on every call.
     */
    private val views = HashMap<Int, View?>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewById(id: Int): T = views.getOrPut(id) { itemView.findViewById(id) } as T

    fun <T : View?> getView(id: Int): T = findViewById(id)

    fun getItemView(): View = itemView

    fun getContext(): Context = itemView.context

    fun setText(id: Int, text: CharSequence?) {
        findViewById<TextView?>(id)?.text = text
    }

    fun show(id: Int) = show(findViewById<View?>(id))

    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun hide(id: Int) = hide(findViewById<View?>(id))

    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    /**
     * setVisible, setGone, showView and hideView are other names for show and hide.
     */
    fun setVisible(id: Int) = show(id)

    fun setGone(id: Int) = hide(id)

    fun showView(id: Int) = show(id)

    fun hideView(id: Int) = hide(id)

    fun setImage(id: Int, block: ImageView.() -> Unit) {
        findViewById<ImageView?>(id)?.block()
    }

    fun <T : View?> withView(id: Int, block: (T) -> Unit) {
        findViewById<T?>(id)?.let(block)
    }
}
