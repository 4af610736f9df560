package com.norvino.queue.queue

import androidx.fragment.app.DialogFragment

/** The base of dialogs that the queue shows. */
open class VDialog : DialogFragment()
