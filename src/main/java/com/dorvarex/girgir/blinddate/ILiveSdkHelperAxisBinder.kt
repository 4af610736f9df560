/*
 * Answers axis lookups of ILiveSdkHelper with a new LiveSdkHelperImpl on each call.
 */
package com.dorvarex.girgir.blinddate

import com.dorvarex.girgir.LiveSdkHelperImpl

import tv.athena.core.axis.AxisProvider

class `ILiveSdkHelper$$AxisBinder` : AxisProvider<ILiveSdkHelper> {
    override fun buildAxisPoint(clazz: Class<ILiveSdkHelper>): ILiveSdkHelper {
        return LiveSdkHelperImpl()
    }
}
