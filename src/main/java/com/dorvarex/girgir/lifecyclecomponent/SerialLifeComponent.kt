/*
 * Lifecycle component with a priority, ordered so that higher priorities sort first, and able to
 * tell the shared component manager that a component class has finished loading.
 */
package com.dorvarex.girgir.lifecyclecomponent

import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentContextProxy
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

abstract class SerialLifeComponent<SERVICE : IComponentContextProxy>(
    helper: IComponentHelper<SERVICE>,
    isInitOnRegistry: Boolean,
    private val priority: Int
) : LifecycleComponent<SERVICE>(helper, isInitOnRegistry), Comparable<SerialLifeComponent<*>> {

    /**
     * Reversed comparison: priority 5 against 1 gives 1.compareTo(5) = -1, so 5 sorts first.
     */
    override fun compareTo(other: SerialLifeComponent<*>): Int = other.priority.compareTo(priority)

    fun <T : ILifecycleComponent> notifyComponentLoaded(componentClazz: Class<T>) {
        componentManager.dispatchComponentLoadFinished(componentClazz)
    }
}
