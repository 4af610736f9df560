/*
 * Immutable holder of two strings, familyTitle and familyDecorate, compared by value.
 */
package com.norvino.zenlara.bean.family

data class DecorationUrlBean(
    val familyTitle: String,
    val familyDecorate: String
)
