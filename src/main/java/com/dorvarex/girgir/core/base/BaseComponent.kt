package com.dorvarex.girgir.core.base

import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.core.IBaseApi

/**
 * A feature of a room, living as long as the room's view model holds it: created when added to
 * the view model, destroyed when the view model lets its features go.
 */
open class BaseComponent(val owner: LifecycleOwner?, val viewModel: BaseViewModel?) : IBaseApi {
    open fun onCreate() {}

    open fun onDestroy() {}
}
