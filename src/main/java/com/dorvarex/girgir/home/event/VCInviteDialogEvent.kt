package com.dorvarex.girgir.home.event

import android.os.Parcel
import android.os.Parcelable
import tv.athena.core.sly.SlyMessage

/**
 * A 1v1 video invite that was answered: posted by the invite dialog and handed to MainActivity
 * (extra KEY_1V1_ANSWER_EVENT) to start the chat with [targetUid] in room [sid].
 */
data class VCInviteDialogEvent(
    val targetUid: Long,
    val sid: Long,
    val accept: Boolean,
    val businessType: Int
) : SlyMessage, Parcelable {

    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong(), parcel.readInt() != 0, parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(targetUid)
        dest.writeLong(sid)
        dest.writeInt(if (accept) 1 else 0)
        dest.writeInt(businessType)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VCInviteDialogEvent> {
        override fun createFromParcel(parcel: Parcel) = VCInviteDialogEvent(parcel)
        override fun newArray(size: Int) = arrayOfNulls<VCInviteDialogEvent>(size)
    }
}
