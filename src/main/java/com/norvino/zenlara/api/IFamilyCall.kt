package com.norvino.zenlara.api

/** What the group chat asks of the app. */
interface IFamilyCall {
    /** Loads the family props (gifts) list once the user signs in. */
    fun initFamilyPropsList()
}
