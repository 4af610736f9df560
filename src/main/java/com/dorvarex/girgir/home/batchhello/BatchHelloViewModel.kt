package com.dorvarex.girgir.home.batchhello

import androidx.lifecycle.ViewModel

/** The state shared by the batch-hello dialogs (old friends, recommended users). */
open class BatchHelloViewModel : ViewModel()
