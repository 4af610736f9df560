package com.dorvarex.girgir.profile.been

/**
 * The kinds of photo wall entries; the ordinal is the adapter's view type.
 */
enum class PhotoItemType {
    ADD,
    PHOTO
}
