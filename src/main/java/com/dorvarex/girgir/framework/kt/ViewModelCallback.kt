/*
 * Supplies a single callback object that takes a ViewModel and leaves it untouched.
 */
package com.dorvarex.girgir.framework.kt

import androidx.lifecycle.ViewModel

/**
 * ViewModel创建后的默认回调，不做任何处理。
 */
object ViewModelCallback:(ViewModel) -> Unit{
    override fun invoke(p1: ViewModel) {
    }
}
