package com.dorvarex.girgir.home.page.home.adapter

/**
 * The partner (favor) user list's row types (apart from BannerItem's 12), and how many users go
 * between two banner rows.
 */
object HomeUserAdapterFavorDiffUtil {
    private const val FAVOR_VIEW_TYPE = 1
    private const val FAVOR_ALT_VIEW_TYPE = 2
    private const val AD_INTERVAL = 6

    fun favorViewType(): Int = FAVOR_VIEW_TYPE

    fun altViewType(): Int = FAVOR_ALT_VIEW_TYPE

    fun getAdInterval(): Int = AD_INTERVAL
}
