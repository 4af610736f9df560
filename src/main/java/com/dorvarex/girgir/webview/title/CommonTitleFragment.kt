/*
 * Keeps every title bar setting in its own fields and copies them all onto the view in apply,
 * which each setter calls. With no view yet, apply returns at once, and onCreateView applies the
 * stored values once it builds the view. Page buttons added before the view exists wait in
 * pendingButtons and are added after the close button. onDestroyView drops both view references,
 * so later setters only store values until a new view is made.
 */
package com.dorvarex.girgir.webview.title

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.webview.R

/**
 * The title bar of JsSupportWebActivity: a CommonTitleView with a close button after the page's
 * right buttons. Calls made before the view exists are kept and applied when it is made.
 */
class CommonTitleFragment : Fragment() {

    /**
     * Null before onCreateView and after onDestroyView; only this fragment sets it.
     */
    var titleView: CommonTitleView? = null
        private set
    var closeView: TextView? = null
        private set

    private var title: String? = null
    private var backVisibility = View.VISIBLE
    private var leftEnabled = true
    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null
    private var alwaysHideClose = false
    /**
     * The close button starts gone, and alwaysHideClose overrides this value in apply.
     */
    private var closeVisibility = View.GONE
    /**
     * Null means the bar keeps its own background; apply sets a color only once one was given.
     */
    private var backgroundColor: Int? = null
    private val pendingButtons = ArrayList<Pair<RightBtnInfo, View.OnClickListener?>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val bar = CommonTitleView(context)
        bar.id = R.id.commonTitleView
        val close = TextView(context)
        close.id = R.id.webview_title_close
        close.setText(R.string.webview_close)
        close.setPadding(16, 0, 16, 0)
        close.gravity = android.view.Gravity.CENTER
        // The close button enters the right container first, so page buttons added later sit to
        // its right.
        bar.rightContainer.addView(close, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        titleView = bar
        closeView = close
        // This must run after titleView and closeView are set, or apply would return early and
        // this view would miss the stored settings.
        apply()
        // Queued buttons are added in call order, and the queue is then cleared so a later view
        // does not add them twice.
        pendingButtons.forEach { bar.addRightBtn(it.first, it.second) }
        pendingButtons.clear()
        return bar
    }

    override fun onDestroyView() {
        super.onDestroyView()
        titleView = null
        closeView = null
    }

    /**
     * Every stored value is written each time, so call order does not matter. For example,
     * setAlwaysHideClose(true) then setCloseBtnVisibility(VISIBLE) still leaves the close button
     * gone.
     */
    private fun apply() {
        val bar = titleView ?: return
        bar.setTitleText(title)
        bar.setBackBtnState(backVisibility)
        bar.setBackBtnEnableState(leftEnabled)
        bar.setBackListener(leftListener)
        backgroundColor?.let { bar.setBackgroundColor(it) }
        closeView?.setOnClickListener(rightListener)
        closeView?.visibility = if (alwaysHideClose) View.GONE else closeVisibility
    }

    fun setTitle(title: String?) {
        this.title = title
        apply()
    }

    fun setBackBtnVisibility(visibility: Int) {
        backVisibility = visibility
        apply()
    }

    fun setLeftBtnEnabled(enabled: Boolean) {
        leftEnabled = enabled
        apply()
    }

    fun setLeftClickListener(listener: View.OnClickListener?) {
        leftListener = listener
        apply()
    }

    /** The close button; it shows once the page has history to step back through. */
    fun setRightClickListener(listener: View.OnClickListener?) {
        rightListener = listener
        apply()
    }

    fun setAlwaysHideClose(hide: Boolean) {
        alwaysHideClose = hide
        apply()
    }

    fun setCloseBtnVisibility(visibility: Int) {
        closeVisibility = visibility
        apply()
    }

    fun setTitleBackgroundColor(color: Int) {
        backgroundColor = color
        apply()
    }

    fun addRightButton(info: RightBtnInfo, listener: View.OnClickListener?) {
        val bar = titleView
        // With no view, the button waits until onCreateView adds it.
        if (bar == null) {
            pendingButtons.add(info to listener)
        } else {
            bar.addRightBtn(info, listener)
        }
    }
}
