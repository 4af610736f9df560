/*
 * Abstract activity base that joins the platform activity with the component context-proxy and
 * helper contracts, and holds its own component manager.
 */
package com.dorvarex.girgir.lifecyclecomponent

import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentContextProxy
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager

/**
 * Activity 基类。可以作为 Component 的父 Lifecycle 源。
 */
abstract class LifecycleBaseActivity<SERVICE : IComponentContextProxy> : BaseActivity(),
    IComponentContextProxy, IComponentHelper<SERVICE> {

    /**
     * Created once for each activity instance and kept private to this class.
     */
    private val componentManager: IComponentManager = DefaultComponentManager()
}
