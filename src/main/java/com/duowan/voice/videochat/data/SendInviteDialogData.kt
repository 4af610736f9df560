package com.duowan.voice.videochat.data

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * Immutable pair of title and content strings for an invite-sending dialog.
 */
@DontProguardClass
data class SendInviteDialogData(
    val title: String,
    val content: String
)
