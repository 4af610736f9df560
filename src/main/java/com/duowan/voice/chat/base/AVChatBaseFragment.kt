package com.duowan.voice.chat.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * Base of the call page's components (link, user info, revenue, face mask, face monitor): a
 * fragment over its own view model. Its view is an empty container the component fills; the view
 * model's data sources are bound before initViews and initData run.
 */
abstract class AVChatBaseFragment<VM : AVChatBaseViewModel> : Fragment() {

    abstract val viewModel: VM

    @get:JvmName("logTagName")
    val logTag: String
        get() = getLogTag()

    @get:JvmName("tagName")
    val TAG: String
        get() = getLogTag()

    open fun getLogTag(): String = javaClass.simpleName

    fun logTag(): String = getLogTag()

    open fun onParseArguments(bundle: Bundle?) {}

    open fun initViews() {}

    open fun initData() {}

    /** Keeps the component's content below the status bar. */
    open fun adjustStatusBarPadding() {}

    /** Starts observing the data sources' live data, once the view exists. */
    open fun observeData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onParseArguments(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.bindAll()
        adjustStatusBarPadding()
        initViews()
        observeData()
        initData()
    }
}
