package com.dorvarex.girgir.framework.viewmodel

import androidx.lifecycle.ViewModel
import tv.athena.core.sly.Sly

abstract class BaseViewModel : ViewModel() {
    /** Runs once, after the view model is made through ViewModelHelper and subscribed to Sly. */
    open fun onInit() {}

    internal fun attach() {
        Sly.subscribe(this)
        onInit()
    }

    override fun onCleared() {
        super.onCleared()
        // Drops this view model's Sly subscriptions, so events stop reaching it once it is
        // cleared.
        Sly.unsubscribe(this)
    }
}
