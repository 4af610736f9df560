/*
 * Gives Axis a new PersonalityStore for IPersonalityStore; every instance shares the companion's
 * switch state.
 */
package com.dorvarex.girgir.store

import tv.athena.core.axis.AxisProvider

class `IPersonalityStore$$AxisBinder` : AxisProvider<IPersonalityStore> {
    override fun buildAxisPoint(clazz: Class<IPersonalityStore>?): IPersonalityStore = PersonalityStore()
}
