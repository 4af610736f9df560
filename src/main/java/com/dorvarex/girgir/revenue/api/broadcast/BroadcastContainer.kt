package com.dorvarex.girgir.revenue.api.broadcast

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A screen's banner container: it shows the banner type set by setType, for the scene set by setScene. */
class BroadcastContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IBroadcastFinder {

    var scene: String = ""
        private set

    private val types = mutableListOf<Int>()

    fun setScene(scene: String) {
        this.scene = scene
    }

    fun setType(vararg type: Int) {
        types.clear()
        types.addAll(type.toList())
    }

    override fun filter(): IBroadcastFinder.Filter = object : IBroadcastFinder.Filter {
        override fun type(): List<Int> = types.toList()
    }

    override fun container(): FrameLayout = this
}
