package com.dorvarex.girgir.ktv.utils

/** Another name of the app's SafeLiveData. */
typealias SafeLiveData<T> = com.dorvarex.girgir.framework.viewmodel.SafeLiveData<T>
