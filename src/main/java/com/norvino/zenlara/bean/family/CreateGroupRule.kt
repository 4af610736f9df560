/*
 * Immutable pair of title and content strings, compared by value.
 */
package com.norvino.zenlara.bean.family

data class CreateGroupRule(
    val title: String,
    val content: String
)
