package com.dorvarex.girgir.home.dynamic.publish

/** A photo wall slot: the add button or a picked photo. */
enum class PhotoItemType {
    ADD,
    PHOTO
}
