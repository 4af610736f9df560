package com.dorvarex.girgir.framework.viewmodel

import androidx.lifecycle.ViewModel
import tv.athena.core.sly.Sly

abstract class BaseViewModel : ViewModel() {
    override fun onCleared() {
        super.onCleared()
        // Drops this view model's Sly subscriptions, so events stop reaching it once it is
        // cleared.
        Sly.unsubscribe(this)
    }
}
