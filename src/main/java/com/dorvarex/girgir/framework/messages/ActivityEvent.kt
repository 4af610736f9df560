package com.dorvarex.girgir.framework.messages

import android.app.Activity
import tv.athena.core.sly.SlyMessage

/** Posted on the bus when one of the app's activities resumes or pauses. */
class ActivityEvent(val status: ActivityStatus, val activity: Activity) : SlyMessage
