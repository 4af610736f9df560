/*
 * Contract for attaching and detaching a shake setting on a nullable Activity, plus a Boolean
 * query.
 */
package com.dorvarex.girgir.setting.api

import android.app.Activity

interface ISettingService {

    fun installShakeSetting(activity: Activity?)

    fun unInstallShakeSetting(activity: Activity?)

    fun showPmPkgUI(): Boolean
}
