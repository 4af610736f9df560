package tv.athena.live.component.business.activitybar

import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.base.manager.ComponentContext

/** The activity bar's view model: its data is kept by the API, so it holds only the room's context. */
class ActivityBarViewModel(val context: ComponentContext?) : IComponentViewModel
