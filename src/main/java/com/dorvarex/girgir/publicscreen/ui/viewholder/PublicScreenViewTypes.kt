package com.dorvarex.girgir.publicscreen.ui.viewholder

/** Item types of the rows without a nickname view. */
object PublicScreenViewTypes {
    /** The entrance line (the user came in): the only row that shows the growth level. */
    const val GROWTH_LEVEL_TYPE = -8707
}
