package com.duowan.voice.videochat.utils

/** Call play types: 0 a plain video call, 1 a face-mask call. Gender: 1 male, 0 female. */
private const val PLAY_TYPE_VIDEO = 0
private const val PLAY_TYPE_FACE_MASK = 1

fun isVideoPlayType(playType: Int?): Boolean = (playType ?: PLAY_TYPE_VIDEO) == PLAY_TYPE_VIDEO

val Int?.isFaceMaskCallType: Boolean get() = this == PLAY_TYPE_FACE_MASK

/** Recharge prompts show only in plain video calls. */
fun isSupportPlayType(playType: Int?): Boolean = isVideoPlayType(playType)

fun isRechargeEnabled(playType: Int?): Boolean = isSupportPlayType(playType)

fun isValidGender(gender: Int?): Boolean = gender == 0 || gender == 1

fun isFemale(gender: Int?): Boolean = gender == 0

fun Int?.genderIsMale(): Boolean = this == 1
