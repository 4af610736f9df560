package com.duowan.voice.videochat.event

import tv.athena.core.sly.SlyMessage

/**
 * Posted on Sly when the face mask's unlock gift was sent during a call: the mask drops down.
 */
class FaceMaskDropDownEvent : SlyMessage
