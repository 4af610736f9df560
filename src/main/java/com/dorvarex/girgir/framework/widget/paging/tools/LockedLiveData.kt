package com.dorvarex.girgir.framework.widget.paging.tools

import com.dorvarex.girgir.framework.util.NoStickySafeLiveData

/**
 * A one-shot result (a delete, an error): observers get the values set after they started
 * observing, never an older one.
 */
class LockedLiveData<T> : NoStickySafeLiveData<T>()
