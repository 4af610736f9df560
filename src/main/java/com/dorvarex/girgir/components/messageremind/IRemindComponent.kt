/*
 * Contract for the room hint component: callers set its config and show or hide its parent view.
 */
package com.dorvarex.girgir.components.messageremind

import com.dorvarex.girgir.lifecyclecomponent.contracts.ISerialLifecycleComponent

interface IRemindComponent : ISerialLifecycleComponent {

    fun setConfig(config: RemindComponent.RemindConfig)

    //展示当前"组件的主要控件"的parent view
    fun showParentView()

    //隐藏当前"组件的主要控件"的parent view
    fun hideParentView()
}
