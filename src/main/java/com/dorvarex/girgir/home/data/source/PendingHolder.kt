package com.dorvarex.girgir.home.data.source

/** An activity-ad dialog waiting in HomeRepository until it may show; dropped on logout and kick-out. */
class PendingHolder(val key: String)
