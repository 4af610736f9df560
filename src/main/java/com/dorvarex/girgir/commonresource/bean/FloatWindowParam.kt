package com.dorvarex.girgir.commonresource.bean

import android.os.Bundle

/** What FloatWindowParamManager shows in its float window while the app is in the background. */
abstract class FloatWindowParam(val floatWindowType: FloatWindowType)

/** An IM message: who sent it and what, and the link that opens it. */
class IMFloatWindowParam(
    val avatarUrl: String?,
    val nickName: String?,
    val content: String?,
    val skiplink: String?
) : FloatWindowParam(FloatWindowType.IM) {
    override fun toString(): String = "IMFloatWindowParam($nickName, $content, $skiplink)"
}

/** A call invite: who calls and the invite text; [isVideo] tells a video call from an audio one. */
class VideoAudioFloatWindowParam @JvmOverloads constructor(
    val avatarUrl: String?,
    val nickName: String?,
    val content: String?,
    val isVideo: Boolean = true
) : FloatWindowParam(if (isVideo) FloatWindowType.VIDEO else FloatWindowType.AUDIO)

/** A quick-match invite: its arguments, and what closing or picking it up does. */
class QuickVideoMatchFloatWindowParam(
    val argument: Bundle?,
    val closeBlock: (() -> Unit)? = null,
    val pickBlock: (() -> Unit)? = null
) : FloatWindowParam(FloatWindowType.QUICK_MATCH)

/** How long (s) an IM float window stays up, and how long (s) after it before the next one shows. */
data class FloatWindowIMShowConfig(
    val floatWindowShowTime: Int? = null,
    val floatWindowIntervalTime: Int? = null
)
