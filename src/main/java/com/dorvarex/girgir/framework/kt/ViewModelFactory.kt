/*
 * Builds each requested ViewModel through a fresh NewInstanceFactory, so every model class needs a
 * public no-argument constructor.
 */
package com.dorvarex.girgir.framework.kt

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ViewModelProvider.NewInstanceFactory().create(modelClass)
    }
}
