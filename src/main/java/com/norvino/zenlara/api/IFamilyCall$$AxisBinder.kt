/*
 * Each buildAxisPoint call returns a new FamilyCallImpl; the clazz argument is not read.
 */
package com.norvino.zenlara.api

import com.dorvarex.girgir.im.impl.FamilyCallImpl
import tv.athena.core.axis.AxisProvider

class `IFamilyCall$$AxisBinder` : AxisProvider<IFamilyCall> {
    override fun buildAxisPoint(clazz: Class<IFamilyCall>?): IFamilyCall = FamilyCallImpl()
}
