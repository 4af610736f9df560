package com.dorvarex.girgir.schemalaunch

/** The main tab and sub tab that a girgir://index URI names (GirgirUriConstant.INDEX). */
data class DecodedIndex(val mainTab: String, val subTab: String?)
