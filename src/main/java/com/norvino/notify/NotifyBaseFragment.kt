package com.norvino.notify

import androidx.fragment.app.Fragment

/** The content of a notification, shown inside a [NotifyViewHolder]. */
open class NotifyBaseFragment : Fragment()
