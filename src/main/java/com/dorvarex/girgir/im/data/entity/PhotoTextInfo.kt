/*
 * Holds a Serializable photo-text item; title, picUrl, desc and jumpUrl map to photo-prefixed Room
 * columns, while photoTextId keeps its own name.
 */
package com.dorvarex.girgir.im.data.entity

import androidx.room.ColumnInfo
import java.io.Serializable

data class PhotoTextInfo(
        @ColumnInfo(name = "photoTitle")
        var title : String,
        @ColumnInfo(name = "photoPicUrl")
        var picUrl: String,
        @ColumnInfo(name = "photoDesc")
        var desc: String,
        @ColumnInfo(name = "photoJumpUrl")
        var jumpUrl: String,
        var photoTextId: Long
) : Serializable {

    /**
     * Prints all five fields.
     */
    override fun toString(): String {
        return "PhotoTextInfo(title='$title', picUrl='$picUrl', desc='$desc', jumpUrl='$jumpUrl', photoTextId=$photoTextId)"
    }
}
