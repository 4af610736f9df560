package com.dorvarex.girgir.framework.widget.paging.adapter

/** How a list's refresh ended. */
sealed class RefreshState {
    object Loading : RefreshState()

    object Success : RefreshState()

    class Error(val throwable: Throwable?) : RefreshState()
}
