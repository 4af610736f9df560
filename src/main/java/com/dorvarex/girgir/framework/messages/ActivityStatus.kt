/*
 * Which lifecycle change an ActivityEvent reports: resumed or paused.
 */
package com.dorvarex.girgir.framework.messages

enum class ActivityStatus {
    OnResume,
    OnPause
}
