/*
 * A base fragment for room screens that keeps one root view for the life of the fragment instance,
 * inflating it on the first view creation and detaching it from its old parent on later ones.
 * onCreate hands the arguments to parseArguments, and once the view exists initView and then
 * initData run in that order. Subclasses also share a ZeusViewModel scoped to the hosting
 * activity.
 */
package com.duowan.voice.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import app.log.LogFacade
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusViewModel
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.ViewUtils

abstract class LiveBaseFragment : AbsBaseFragment() {
    /**
     * Built from the runtime subclass name, so a subclass named Foo logs as Base_Foo unless
     * getLogTag is overridden.
     */
    private val logTag = "Base_${this::class.java.simpleName}"
    /**
     * Renamed on the JVM so that its getter does not clash with getZeusViewModel below.
     */
    @get:JvmName("zeusViewModelValue") protected val zeusViewModel: ZeusViewModel by activityViewModels()

    @LayoutRes
    protected open fun getLayoutResId(): Int? = null
    protected fun getZeusViewModel() = zeusViewModel

    override fun getTags(): String {
        return getLogTag()
    }

    open fun getLogTag() = logTag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogFacade.info(getTags(), "onCreate")
        // Receives the fragment arguments.
        parseArguments(arguments)
    }

    open fun parseArguments(args: Bundle?) {}

    @get:JvmName("liveRootView") @set:JvmName("liveRootView")
    protected var rootView: View? = null
    protected val rootView2: View? get() = rootView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogFacade.infoLazy(getLogTag()) { "onCreateView $rootView" }
        // A view kept from an earlier onCreateView is reused and pulled off its old parent before
        // it is returned again; with no layout id, the blank layout is inflated.
        if (rootView == null) {
            rootView =
                LayoutInflater.from(context).inflate(getLayoutResId() ?: R.layout.fragment_voice_video_blank, container, false)
        } else {
            rootView?.let {
                ViewUtils.removeFromParent(it)
            }
        }
        rootView?.let { mRoot = it }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogFacade.infoLazy(getLogTag()) { "onDestroyView" }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogFacade.infoLazy(getLogTag()) { "onViewCreated" }
        initView()
        initData()
    }

    abstract fun initView()

    open fun initData() {

    }

    open fun initListeners() {}

    override fun initObservers() {}
}
