package com.dorvarex.girgir.framework.widget.guideview

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** A view shown by a guide, below the view the guide points at. */
interface Component {
    fun getView(inflater: LayoutInflater): View
}

/**
 * Builds a guide: a dimmed layer over a page that points at one view (its target) with the
 * components' views below it; a tap anywhere closes it.
 */
class GuideBuilder {
    interface OnVisibilityChangedListener {
        fun onShown()

        fun onDismiss()
    }

    private var target: View? = null
    private var alpha = 150
    private var padding = 0
    private var listener: OnVisibilityChangedListener? = null
    private val components = ArrayList<Component>()

    fun setTargetView(view: View?) = apply { target = view }

    /** The dimming, 0 (none) to 255 (black). */
    fun setAlpha(alpha: Int) = apply { this.alpha = alpha }

    /** Space left around the target. */
    fun setHighTargetPadding(padding: Int) = apply { this.padding = padding }

    fun setOnVisibilityChangedListener(listener: OnVisibilityChangedListener) = apply { this.listener = listener }

    fun addComponent(component: Component) = apply { components.add(component) }

    fun createGuide() = Guide(target, alpha, padding, listener, components.toList())

    class Guide internal constructor(
        private val target: View?,
        private val alpha: Int,
        private val padding: Int,
        private val listener: OnVisibilityChangedListener?,
        private val components: List<Component>
    ) {
        private var layer: FrameLayout? = null

        /** Shows the guide over parent; nothing without a context or a parent. */
        fun show(context: Context?, parent: ViewGroup?) {
            if (context == null || parent == null || layer != null) return
            val layer = FrameLayout(context)
            layer.setBackgroundColor(Color.argb(alpha, 0, 0, 0))
            val top = target?.let {
                val rect = Rect()
                it.getDrawingRect(rect)
                parent.offsetDescendantRectToMyCoords(it, rect)
                rect.bottom + padding
            } ?: 0
            val inflater = LayoutInflater.from(context)
            components.forEach {
                layer.addView(it.getView(inflater), FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = top })
            }
            layer.setOnClickListener { dismiss() }
            parent.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            this.layer = layer
            listener?.onShown()
        }

        fun dismiss() {
            val shown = layer ?: return
            (shown.parent as? ViewGroup)?.removeView(shown)
            layer = null
            listener?.onDismiss()
        }
    }
}
