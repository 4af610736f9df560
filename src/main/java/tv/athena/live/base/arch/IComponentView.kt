package tv.athena.live.base.arch

import androidx.collection.ArrayMap

/**
 * The view part of a live room component.
 */
interface IComponentView<VM> {
    fun onBindViewModel(viewModel: VM?)

    /** The component's views, by name, as resource ids in the host's layout. */
    fun onInitView(viewResId: ArrayMap<String, Int>?)
}
