/*
 * Defines a configuration contract that supplies a title text and its color.
 */
package com.dorvarex.girgir.api

interface IPersonalConfig {
    fun getTitleInfo(): TitleInfo

    data class TitleInfo(
        val title: String,
        val titleColor: Int
    )
}
